/*
 * Builds a slide-to-unlock object from an UnLockCommonNewBean. onLoad either creates several
 * animating items placed from position rows, or a single draggable item with drag start, end and
 * limit area. It then attaches per-item music players, foreground and background images, the
 * unlock sound and help effects. Items read the shared frame, animating, state, dirty and
 * midObjects fields set here. reset applies openLinks, reloads the players and then applies
 * openResetLinks; releaseAll destroys the links and players.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.flash.FlashSpriteBase;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.UnLockCommonNewBean;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * 滑动解锁(移动物体去解锁)
 */
@SuppressLint("WrongCall")
public final class NewUnlockObject extends SpriteObject {
	/**
	 * Applied on every reset through applyActionLinks, and in onReset through resolveActionLinks.
	 */
	private ActionLinkBean[] openLinks;
	/**
	 * Applied on reset after openLinks and the player reloads.
	 */
	private ActionLinkBean[] openResetLinks;
	/**
	 * Indexed like items; a slot stays null where the bean gives an empty file name.
	 */
	MusicPlayer[] midObjects;

	public NewUnlockObject(String base) {
		super(base);
	}

	void applyLinks(final ActionLinkBean[] actionLinks) {
		// Does nothing without a state holder or with a null link array, so callers can pass an
		// item's absent groupLinks.
		if (null == getStateHolder() || null == actionLinks) {
			return;
		}
		getStateHolder().resolveActionLinks(actionLinks);
	}

	@Override
	public String formatStrings(final String[] params, final boolean flag) {
		// Returns null for any input.
		return null;
	}

	@Override
	public void onLoad(GL10 gl) {
		super.onLoad(gl);
		UnLockCommonNewBean unLockCommonNewBean = loadBin(UnLockCommonNewBean.class);
		// Without a bean, no items, players or images are created here.
		if (unLockCommonNewBean == null) {
			return;
		}
		try {
			// Mode 0 selects the animating layout; any other value selects the single draggable
			// item.
			animating = (unLockCommonNewBean.getMode() == 0);
			frame = unLockCommonNewBean.getTime();
			index = unLockCommonNewBean.getOpendelay();
			openLinks = unLockCommonNewBean.getOpenlinks();
			openResetLinks = unLockCommonNewBean.getOpenresetlinks();
			finished = unLockCommonNewBean.isOrdered();
			dirty = unLockCommonNewBean.isTopdown();// 显示在GLSurfaceView之上还是之下
			// size sets the number of animating items and music players. Every per-item bean array
			// used below needs at least that many entries, otherwise the exception is caught at
			// the end of onLoad and the rest of the setup is skipped.
			final byte size = unLockCommonNewBean.getSize();
			// Objects drawn below the surface shift every y value. For example, usableHeight 1800,
			// navBarHeight 120 and longSide 640 at density 3 give 0, while usableHeight 1700 gives
			// -100.
			float offsetY = dirty ? 0 : GlobalParam.usableHeight
					+ GlobalParam.navBarHeight - GlobalParam.longSide
					* getDensity();
			// 同名文件的序列帧共享已加载的数据
			HashMap<String, FlashSpriteBase> map = new HashMap<String, FlashSpriteBase>();
			if (animating) {
				// The bean's happen value becomes the owner state that items compare with 1 when
				// handling touches.
				state = unLockCommonNewBean.getHappen();
				float[][] pos = unLockCommonNewBean.getPosition();
				if (pos != null) {
					items = new NewUnlockItem[size];
					for (int j = 0; j < items.length; j++) {
						items[j] = new NewUnlockItem(this);
						String fileName = unLockCommonNewBean.getSpFileName()[j];
						if (map.containsKey(fileName)) {
							items[j].sprite = new Sprite(); 
							items[j].sprite.copyFrom(map.get(fileName));
						} else {
							items[j].sprite = loadSound(fileName);
							if (null != items[j].sprite) {
								items[j].sprite.load(gl);
								map.put(fileName, items[j].sprite);  
							}
						}
						// Each position row holds left, top, right and bottom, scaled by density;
						// only top gets the offsetY shift.
						items[j].left = pos[j][0] * getDensity();
						items[j].top = pos[j][1] * getDensity() + offsetY;
						items[j].right = pos[j][2] * getDensity();
						items[j].bottom = pos[j][3] * getDensity();
						if (null != items[j].sprite) {
							items[j].sprite.setPosition(items[j].left, items[j].top);
						}
						items[j].held = false;
						items[j].listener = listener;
						// steps, spacing and offsetX drive the forward and backward stepping in
						// the item's draw.
						items[j].steps = unLockCommonNewBean.getSpeedtimes();
						items[j].spacing = unLockCommonNewBean.getSpeedx()
								* getDensity();
						items[j].offsetX = unLockCommonNewBean.getSpeedy()
								* getDensity();
						items[j].normalFrame = unLockCommonNewBean
								.getReadyAction()[j];
						if (unLockCommonNewBean.getMovestartAction() != null) {
							items[j].hoverFrame = unLockCommonNewBean
									.getMovestartAction()[j];
						}
						if (unLockCommonNewBean.getMovebackAction() != null) {
							items[j].pressedFrame = unLockCommonNewBean
									.getMovebackAction()[j];
						}
						if (unLockCommonNewBean.getRandReadyAction() != null) {
							items[j].frames = unLockCommonNewBean
									.getRandReadyAction()[j];
						}
						// Called after frames is set so that the random idle actions are available
						// when the idle frame is chosen.
						items[j].setIdleFrame();
						if (unLockCommonNewBean.getGroupLinks() != null) {
							((NewUnlockItem)items[j]).groupLinks = unLockCommonNewBean
									.getGroupLinks()[j];
						}
					}
				}
			} else {
				// Drag mode always uses exactly one item, whatever size says.
				items = new NewUnlockItem[1];
				for (int j = 0; j < items.length; j++) {
					items[j] = new NewUnlockItem(this);
					String fileName = unLockCommonNewBean.getSpFileName()[j];
					if (map.containsKey(fileName)) {
						items[j].sprite = new Sprite();
						items[j].sprite.copyFrom(map.get(fileName));
					} else {
						items[j].sprite = loadSound(fileName);
						if (null != items[j].sprite) {
							items[j].sprite.load(gl);
							map.put(fileName, items[j].sprite);
						}
					}
					items[j].left = unLockCommonNewBean.getDragStartx()[j]
							* getDensity();
					items[j].top = unLockCommonNewBean.getDragStarty()[j]
							* getDensity() + offsetY;
					items[j].right = unLockCommonNewBean.getAnchorx()[j]
							* getDensity();
					items[j].bottom = unLockCommonNewBean.getAnchory()[j]
							* getDensity();
					items[j].baseX = unLockCommonNewBean.getDragEndx()[j]
							* getDensity();
					items[j].baseY = unLockCommonNewBean.getDragEndy()[j]
							* getDensity() + offsetY;
					items[j].normalFrame = unLockCommonNewBean.getReadyAction()[j];
					((NewUnlockItem)items[j]).replay = (unLockCommonNewBean.getIsRePlay() == null) ? false : unLockCommonNewBean.getIsRePlay()[j];
					if (unLockCommonNewBean.getIntEffectiveDragX() != null) {
						int left = (int) (unLockCommonNewBean.getIntEffectiveDragX()[j]
								* getDensity());
						int top = (int) (unLockCommonNewBean.getIntEffectiveDragY()[j]
								* getDensity() + offsetY);
						// Width and height are added after truncation to whole pixels.
						int right = left + (int) (unLockCommonNewBean.getIntEffectiveDragWidth()[j] * getDensity());
						int bottom = top + (int) (unLockCommonNewBean.getIntEffectiveDragHeight()[j] * getDensity());
						// A zero-sized area leaves dragRect null, meaning no drag limit. For
						// example, width 0.2 at density 3 truncates to 0, so right equals left.
						if(left != right && top != bottom){
							((NewUnlockItem)items[j]).dragRect = new RectF(left, top, right, bottom);
						}
					}

					if (unLockCommonNewBean.getMovestartAction() != null) {
						items[j].hoverFrame = unLockCommonNewBean
								.getMovestartAction()[j];
					}
					if (unLockCommonNewBean.getMovebackAction() != null) {
						items[j].pressedFrame = unLockCommonNewBean
								.getMovebackAction()[j];
					}
					if (null != items[j].sprite) {
						items[j].sprite.setPosition(items[j].left, items[j].top);
					}
					items[j].width = unLockCommonNewBean.getDragwd()[j]
							* getDensity();
					items[j].height = unLockCommonNewBean.getDraght()[j]
							* getDensity();
					items[j].held = false;
					items[j].listener = listener;
					// Drag mode does no stepped movement, so the stepping values are zeroed.
					items[j].steps = 0;
					items[j].spacing = 0;
					items[j].offsetX = 0;
					if (unLockCommonNewBean.getRandReadyAction() != null) {
						items[j].frames = unLockCommonNewBean
								.getRandReadyAction()[j];
					}
					items[j].setIdleFrame();
					if (unLockCommonNewBean.getGroupLinks() != null) {
						((NewUnlockItem)items[j]).groupLinks = unLockCommonNewBean
								.getGroupLinks()[j];
					}
					items[j].dragAxis = unLockCommonNewBean.getDragdir()[j];
				}
			}
			// A failure while loading audio is only logged, so the images and effects below still
			// load.
			try {
				if (unLockCommonNewBean.getMidFileName() != null
						&& items != null) {
					// The players are sized by size even in drag mode, but an item index is
					// assigned only for slots that have a matching item.
					midObjects = new MusicPlayer[size];
					for (int i = 0; i < size; i++) {
						String fileName = unLockCommonNewBean.getMidFileName()[i];
						if (!TextUtils.isEmpty(fileName)) {
							midObjects[i] = new MusicPlayer();
							fileName = resolveAssetPath(getGroup(), unLockCommonNewBean.getMidFileName()[i]);
							midObjects[i].load(fileName);
							// Ties the item to its player so that onActivated starts the right
							// one.
							if (i < items.length) {
								((NewUnlockItem) items[i]).index = (byte) i;
							}
						}
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// home之上前景图
			setImage(gl, unLockCommonNewBean.getForefile(),
					unLockCommonNewBean.getForex(), unLockCommonNewBean.getForey(),
					unLockCommonNewBean.getForeax(), unLockCommonNewBean.getForeay(),
					offsetY, true);
			// home之下的背景图
			setImage(gl, unLockCommonNewBean.getBackfile(),
					unLockCommonNewBean.getBackx(), unLockCommonNewBean.getBacky(),
					unLockCommonNewBean.getBackax(),
					unLockCommonNewBean.getBackay(), offsetY,
					false);
			
			//锁开锁时的音乐
			loadSoundPlayer(unLockCommonNewBean.getMidOpenFileName());
			initEffects(gl, unLockCommonNewBean.getHelpfile(),
					unLockCommonNewBean.isTopDownHelp(),
					unLockCommonNewBean.getHelpx(),
					unLockCommonNewBean.getHelpy(),
					unLockCommonNewBean.getHelpax(),
					unLockCommonNewBean.getHelpay(),
					unLockCommonNewBean.getHelpshowid(),
					unLockCommonNewBean.getHelphideid(),
					unLockCommonNewBean.getHelptitlefile(),
					unLockCommonNewBean.isTopDownHelpTitle(),
					unLockCommonNewBean.getHelptitlex(),
					unLockCommonNewBean.getHelptitley(),
					unLockCommonNewBean.getHelptitleax(),
					unLockCommonNewBean.getHelptitleay(),
					unLockCommonNewBean.getHelptitleshowid());
			// The shared-sprite map and the bean are no longer needed once every item holds its
			// own sprite.
			map.clear();
			unLockCommonNewBean.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setActive(final boolean active) {
		// Activation changes go through reset, so both share the same link and player handling.
		reset(active);
	}

	@Override
	public void reset(final boolean clock) {
		super.reset(clock);
		try {
			final ActionLinkBean[] actionLinks = openLinks;
			if (null != getStateHolder() && null != actionLinks) {
				// openLinks go through applyActionLinks first; openResetLinks follow through
				// resolveActionLinks after the players reload.
				getStateHolder().applyActionLinks(actionLinks);
			}
			if (midObjects != null) {
				for (MusicPlayer m : midObjects) {
					if (m != null) {
						m.reload();
					}
				}
			}
			if (openResetLinks != null) {
				applyLinks(openResetLinks);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void releaseAll() {
		super.releaseAll();
		if (openLinks != null) {
			final int length = openLinks.length;
			for (int i = 0; i < length; i++) {
				if (openLinks[i] != null) {
					// Each link is destroyed and its slot cleared before the array reference is
					// dropped.
					openLinks[i].onDestroy();
				}
				openLinks[i] = null;
			}
		}
		openLinks = null;
		if (openResetLinks != null) {
			final int length = openResetLinks.length;
			for (int i = 0; i < length; i++) {
				if (openResetLinks[i] != null) {
					openResetLinks[i].onDestroy();
				}
				openResetLinks[i] = null;
			}
		}
		openResetLinks = null;
		// Players are destroyed and the array is dropped, so later resets skip the reload.
		if (midObjects != null) {
			for (MusicPlayer m : midObjects) {
				if (m != null) {
					m.destroy();
				}
			}
			midObjects = null; 
		}
	}

	@Override
	protected void updateState() {
		// Destroys every player but keeps the array and its entries, unlike releaseAll.
		if (midObjects != null) {
			for (MusicPlayer m : midObjects) { 
				if (m != null) {
					m.destroy();
				}
			} 
		}
	}

	@Override
	protected void onReset() {
		if (openLinks != null) {
			// Reapplies openLinks through resolveActionLinks, not the applyActionLinks path used
			// in reset.
			applyLinks(openLinks);
		}
	}

	@Override
	public MovableObject createEffect() {
		// Effects are new items bound to this owner, so they share its mode and timing fields.
		return new NewUnlockItem(this);
	}
}
