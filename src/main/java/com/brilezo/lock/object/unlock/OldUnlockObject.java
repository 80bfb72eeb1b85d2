/*
 * Builds a slide-to-unlock object from an UnLockCommonOldBean, in which every item shares one
 * sprite file, one drag direction and one music player. onLoad creates one animating item per
 * position row, or a single draggable item. It also sets up the images, unlock sound and help
 * effects. The constructor installs an OldUnlockListener, which reads and updates lastTime and
 * currentIndex here to decide when every item has triggered in time.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.locker.object.json.UnLockCommonOldBean;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class OldUnlockObject extends SpriteObject {
	/**
	 * Copied to every item as its drag axis.
	 */
	private int dragDir;// 拖动方向
	MusicPlayer midObject;
	/**
	 * 0 means the listener's timing window has not started.
	 */
	long lastTime = 0;

	public OldUnlockObject(final String base) {
		super(base);
		// Set in the constructor so that onLoad can hand the same listener to each item.
		setListener(new OldUnlockListener(this));
	}

	@Override
	public void onLoad(GL10 gl) {
		super.onLoad(gl);
		UnLockCommonOldBean unLockCommonOldBean = loadBin(UnLockCommonOldBean.class);
		if (unLockCommonOldBean == null) {
			return;
		}
		try {
			animating = unLockCommonOldBean.getMode() == 0;
			frame = unLockCommonOldBean.getTime();
			dragDir = unLockCommonOldBean.getDragdir();
			dirty = unLockCommonOldBean.isTopdown();// 显示在GLSurfaceView之上还是之下
			float offsetY = dirty ? 0 : GlobalParam.usableHeight
					+ GlobalParam.navBarHeight - GlobalParam.longSide
					* getDensity();
			if (animating) {
				final float[][] startPos = unLockCommonOldBean.getPosition();
				if (startPos != null) {
					// Creates one item per position row.
					items = new OldUnlockItem[startPos.length];
					for (int j = 0; j < items.length; j++) {
						items[j] = new OldUnlockItem(this);
						items[j].dragAxis = (byte) dragDir;
						if (j == 0) {
							// Only the first item loads the sprite file; later items copy it,
							// after the first item's GL load at the end of its iteration.
							items[j].sprite = loadSound(unLockCommonOldBean.getSpFileName());
						} else {
							// 其余项复制第一项的序列帧数据
							Sprite temp = new Sprite();
							temp.copyFrom(items[0].sprite);
							items[j].sprite = temp;
						}
						items[j].left = startPos[j][0] * getDensity();
						items[j].top = startPos[j][1] * getDensity() + offsetY;
						items[j].right = startPos[j][2] * getDensity();
						items[j].bottom = startPos[j][3] * getDensity();
						items[j].sprite.setPosition(items[j].left, items[j].top);
						items[j].held = false;
						items[j].listener = listener;
						items[j].steps = unLockCommonOldBean.getSpeedtimes();
						items[j].spacing = unLockCommonOldBean.getSpeedx()
								* getDensity();
						items[j].offsetX = unLockCommonOldBean.getSpeedy()
								* getDensity();
						items[j].normalFrame = unLockCommonOldBean
								.getReadyAction();
						items[j].hoverFrame = unLockCommonOldBean
								.getMovestartAction();
						items[j].pressedFrame = unLockCommonOldBean
								.getMovebackAction();
						items[j].frames = unLockCommonOldBean.getRandReadyAction();
						items[j].setIdleFrame();
						items[j].sprite.load(gl);
					}
				}
			} else {
				// Drag mode uses exactly one item.
				items = new OldUnlockItem[1];
				for (int j = 0; j < items.length; j++) {
					items[j] = new OldUnlockItem(this);
					if (j == 0) {
						items[j].sprite = loadSound(unLockCommonOldBean.getSpFileName());
					} else {
						Sprite temp = new Sprite();
						temp.copyFrom(items[0].sprite);
						items[j].sprite = temp;
					}
					items[j].dragAxis = (byte) dragDir;
					items[j].left = unLockCommonOldBean.getDragStartx()
							* getDensity();
					items[j].top = unLockCommonOldBean.getDragStarty()
							* getDensity() + offsetY;
					items[j].right = unLockCommonOldBean.getAnchorx()
							* getDensity();
					items[j].bottom = unLockCommonOldBean.getAnchory()
							* getDensity();
					items[j].baseX = unLockCommonOldBean.getDragEndx()
							* getDensity();
					items[j].baseY = unLockCommonOldBean.getDragEndy()
							* getDensity() + offsetY;
					items[j].normalFrame = unLockCommonOldBean.getReadyAction();
					items[j].hoverFrame = unLockCommonOldBean
							.getMovestartAction();
					items[j].pressedFrame = unLockCommonOldBean
							.getMovebackAction();
					items[j].sprite.setPosition(items[j].left, items[j].top);
					items[j].width = unLockCommonOldBean.getDragwd()
							* getDensity();
					items[j].height = unLockCommonOldBean.getDraght()
							* getDensity();
					items[j].held = false;
					items[j].listener = listener;
					items[j].steps = 0;
					items[j].spacing = 0;
					items[j].offsetX = 0;
					items[j].frames = unLockCommonOldBean.getRandReadyAction();
					items[j].setIdleFrame();
					items[j].sprite.load(gl);
				}
			}
			try {
				// The music file is optional; a loading failure is logged and the images still
				// load.
				if (!TextUtils.isEmpty(unLockCommonOldBean.getMidFileName())) {
					midObject = new MusicPlayer();
					String fileName = resolveAssetPath(getGroup(), unLockCommonOldBean.getMidFileName());
					midObject.load(fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// home之上前景图
			setImage(gl, unLockCommonOldBean.getForefile(),
					unLockCommonOldBean.getForex(),
					unLockCommonOldBean.getForey(),
					unLockCommonOldBean.getForeax(),
					unLockCommonOldBean.getForeay(), offsetY,
					true);
			// home之下的背景图
			setImage(gl, unLockCommonOldBean.getBackfile(),
					unLockCommonOldBean.getBackx(),
					unLockCommonOldBean.getBacky(),
					unLockCommonOldBean.getBackax(),
					unLockCommonOldBean.getBackay(), offsetY,
					false);
			
			//锁开锁时的音乐
			loadSoundPlayer(unLockCommonOldBean.getMidOpenFileName());
			initEffects(gl, unLockCommonOldBean.getHelpfile(),
					unLockCommonOldBean.isTopDownHelp(),
					unLockCommonOldBean.getHelpx(),
					unLockCommonOldBean.getHelpy(),
					unLockCommonOldBean.getHelpax(),
					unLockCommonOldBean.getHelpay(),
					unLockCommonOldBean.getHelpshowid(),
					unLockCommonOldBean.getHelphideid(),
					unLockCommonOldBean.getHelptitlefile(),
					unLockCommonOldBean.isTopDownHelpTitle(),
					unLockCommonOldBean.getHelptitlex(),
					unLockCommonOldBean.getHelptitley(),
					unLockCommonOldBean.getHelptitleax(),
					unLockCommonOldBean.getHelptitleay(),
					unLockCommonOldBean.getHelptitleshowid());
			unLockCommonOldBean.onDestroy();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	@Override
	public void setActive(boolean active) {
		reset(active);
	}

	@Override
	public void reset(final boolean clock) {
		super.reset(clock);
		if (midObject != null) {
			// Reloads the player and clears lastTime so the next activation round starts a fresh
			// timing window.
			midObject.reload();
		}
		lastTime = 0;
	}

	@Override
	public void releaseAll() {
		super.releaseAll();
		if (midObject != null) {
			// Destroys the player and drops it so later resets skip the reload.
			midObject.destroy();
			midObject = null;
		}  
	}

	@Override
	protected void updateState() {}
	
	@Override
	protected void onReset() {
		// Stops and destroys the player but keeps the reference.
		if (midObject != null) {
			midObject.stop();
			midObject.destroy();
		}
	}

	@Override
	public MovableObject createEffect() {
		// Effects are new items bound to this owner, sharing its mode, timing and player.
		return new OldUnlockItem(this); 
	}
}
