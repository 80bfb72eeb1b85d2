/*
 * Runs a blow-to-unlock scene. Holding the lock starts a VolumeRecorder and submits a BlowListener
 * to GlobalParam.downloadPool. After that, each onInit call reads one volume sample and adds to
 * the blow time while the level stays at or above minDb. Every time the blow time crosses another
 * timeScale step, one random idle element moves to the active list in state 1. Releasing the touch
 * either starts the unlock, which shows the finish sprite and puts active elements in state 3, or
 * clears the timers. setActive later returns all elements to the idle list.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.VolumeRecorder;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.LockScreenDialogActivity;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.UnLockMusicBean;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 吹气解锁
 */
@SuppressLint("WrongCall")
public final class UnlockScene extends BaseEffect {
	/**
	 * Elements start in idleElements, move to activeElements in onInit and return in setActive.
	 */
	private StateSprite[] elements;
	private List<StateSprite> idleElements = new ArrayList<StateSprite>();
	private List<StateSprite> activeElements = new ArrayList<StateSprite>();
	private Sprite lockSprite;
	private float lockX;
	private float lockY;
	private float lockAnchorX;
	private float lockAnchorY;
	private boolean lockTopDown;
	private Sprite musicSprite;
	private float musicX;
	private float musicY;
	private Sprite finishSprite;
	private float finishX;
	private float finishY;
	private long lastStep;
	private int timeScale;
	/**
	 * Blow time summed across bursts: baseTime holds the total at the last quiet sample, and
	 * lastTime the time of that sample.
	 */
	private long totalTime;
	long lastTime;
	private long baseTime;
	private boolean blowing;
	private int minDb;
	private double sumDb;
	private double currentDb;
	private int sampleCount;
	private boolean finishing;
	VolumeRecorder sampler = new VolumeRecorder();

	public UnlockScene(String what) {
		super(what);
	}

	private void resetState() {
		currentDb = 0;
		sumDb = 0;
		sampleCount = 0;
		hidden = false;
	}

	@Override
	public final void onInit() {
		// Samples only while recording; each call consumes one volume reading.
		if (sampler == null || !sampler.isRecording()) {
			return;
		}
		currentDb = sampler.getVolume();
		sumDb += currentDb;
		sampleCount++;
		// Loud sample: total = time since the last quiet sample plus the earlier total. For
		// example, baseTime 2000, last quiet at 10000 and now 10500 give 2500. A quiet sample
		// restarts the clock and freezes the total.
		if(currentDb >= minDb){
			totalTime = System.currentTimeMillis() - lastTime + baseTime;
			blowing = true;
		}else{
			lastTime = System.currentTimeMillis();
			baseTime = totalTime;
			blowing = false;
		}
		// If, at exactly the 30th sample, the reading and the running sum are both 0 (or both
		// negative infinity) and no unlock is pending, the lock is reset. hidden is then set so
		// updateState opens the guide dialog, and the unlock flow starts.
		if (((currentDb == 0 && sumDb == 0.0)
				|| (currentDb == Double.NEGATIVE_INFINITY && sumDb == Double.NEGATIVE_INFINITY))
				&& sampleCount == 30 && !unlockRequested) {
			lockSprite.setFrame(0);
			hidden = true;
			sampler.reset();
			onUnlockStart();
			return;
		}
		// Integer division gives the step count. For example, timeScale 500 and totalTime 1600
		// give step 3. At most one element activates per call, however many steps were crossed,
		// and timeScale must not be 0.
		long currentStep = totalTime / timeScale;
		if (lastStep != currentStep) {
			lastStep = currentStep;
			if (idleElements.size() != 0) {
				final int index = PackageUtils.randomInt(idleElements.size());
				final StateSprite ele = idleElements.get(index);
				ele.setState(1);
				if (ele != null) {
					activeElements.add(ele);
					idleElements.remove(ele);
				}
			}
		}
	}

	@Override
	public final void onLoad(GL10 gl) {
		super.onLoad(gl);
		final UnLockMusicBean obj = loadBin(UnLockMusicBean.class);
		try {
			if (obj != null) {
				initEffects(gl, obj.getHelpfile(), obj.isTopDownHelp(), obj.getHelpx(), obj.getHelpy(), obj.getHelpax(),
						obj.getHelpay(), obj.getHelpshowid(), obj.getHelphideid(), obj.getHelptitlefile(),
						obj.isTopDownHelpTitle(), obj.getHelptitlex(), obj.getHelptitley(), obj.getHelptitleax(),
						obj.getHelptitleay(), obj.getHelptitleshowid());
				loadSoundPlayer(obj.getMidopenfile());
				index = (int) obj.getOpendelay();
				lockX = obj.getLockX() * getDensity();
				lockY = obj.getLockY() * getDensity();
				lockAnchorX = obj.getLockAnchorX() * getDensity();
				lockAnchorY = obj.getLockAnchorY() * getDensity();
				lockTopDown = obj.isLockTopDown();
				// Unless lockTopDown is set, lockY is offset by the top of a design area of
				// longSide times density that ends at usableHeight plus navBarHeight.
				final float top = GlobalParam.usableHeight + GlobalParam.navBarHeight - (GlobalParam.longSide * getDensity());
				if (!lockTopDown) {
					lockY = top + lockY;
				}
				musicX = obj.getMusicX() * getDensity();
				musicY = obj.getMusicY() * getDensity();
				timeScale = obj.getTimeScape();
				minDb = obj.getMinDB();
				finishX = obj.getFinishX() * getDensity();
				finishY = obj.getFinishY() * getDensity();
				if (obj.getElementFileName() != null) {
					int elementsCount = obj.getElementFileName().length;
					elements = new StateSprite[elementsCount];
					for (int i = 0; i < elementsCount; i++) {
						boolean useFolder = isUseFolder();
						String folder = getFolder();
						float density = getDensity();
						getSizeUnit();
						int group = getGroup();
						elements[i] = new StateSprite(useFolder, folder, density, group);
						if (!TextUtils.isEmpty(obj.getElementFileName()[i])) {
							// Only .bin element files get positions, actions, a sprite and click
							// effects; other elements only update their bounds and join the idle
							// list.
							if (obj.getElementFileName()[i].endsWith(".bin")) {
								elements[i].setAlignBottom(obj.getElmentIsTopDown()[i]);
								elements[i].setPositions(obj.getElementXYA()[i]);
								elements[i].setFrameNames(obj.getElementAction()[i]);
								elements[i].setPlayer(loadSound(obj.getElementFileName()[i]));
								elements[i].setAlternateNames(obj.getClickAction().get(i));
								elements[i].createEffects(obj.getClickMediaFileName().get(i));
								// Positions hold x at index 0 and y at index 1.
								if (elements[i].getPlayer() != null && elements[i].getPositions() != null) {
									elements[i].getPlayer().load(gl);
									elements[i].getPlayer().setPosition(elements[i].getPositions()[0],
											elements[i].getPositions()[1]);
								}
								elements[i].setState(0);
								// Without action names the sprite shows frame 0; otherwise it
								// plays the first action.
								if (elements[i].getFrameNames() == null) {
									elements[i].getPlayer().setFrame(0);
								} else {
									elements[i].getPlayer().playAction(elements[i].getFrameNames()[0]);
								}
							}
						}
						elements[i].updateBounds();
						idleElements.add(elements[i]);
					}
				}
				if (!TextUtils.isEmpty(obj.getLockFileName())) {
					lockSprite = loadSound(obj.getLockFileName());
					lockSprite.load(gl);
					lockSprite.setPosition(lockX, lockY);
				}
				if (!TextUtils.isEmpty(obj.getMusicFileName())) {
					musicSprite = loadSound(obj.getMusicFileName());
					musicSprite.load(gl);
					musicSprite.setPosition(lockX + musicX, lockY + musicY);
				}
				if (!TextUtils.isEmpty(obj.getFinishFileName())) {
					finishSprite = loadSound(obj.getFinishFileName());
					finishSprite.load(gl);
					finishSprite.setPosition(finishX, finishY);
				}
				obj.onDestroy();
			}
			// Runs even when the bean is null, so the touch box follows whatever lock sprite
			// exists.
			onTransformChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
		if (elements != null) {
			for (StateSprite ele : elements) {
				if (ele != null)
					ele.draw(gl, canvas);
			}
		}
		if (finishSprite != null) {
			// The finish animation advances only during the unlock; otherwise it is rewound to
			// frame 0 so it restarts cleanly. The music sprite below does the same based on
			// blowing.
			if (finishing) {
				finishSprite.draw(gl, canvas);
				finishSprite.update();
			} else
				finishSprite.setFrame(0);
		}
		drawEffects(gl, canvas);
		// Drawn after the elements and effects, so the lock appears above them.
		if (lockSprite != null) {
			lockSprite.draw(gl, canvas);
			lockSprite.update();
		}
		if (musicSprite != null) {
			if (blowing) {
				musicSprite.draw(gl, canvas);
				musicSprite.update();
			} else
				musicSprite.setFrame(0);
		}
	}

	@Override
	public final boolean onTouch(TouchTracker tracker) {
		try {
			final boolean showing = super.onTouch(tracker);
			if (handleTouch(tracker, tracker)) {
				return true;
			}
			if (lockSprite != null && showing && !actionDone) {
				// Holding the lock starts one attempt: the lock shows frame 1, idle elements are
				// reset to state 0, and the sampler plus a BlowListener start only if not already
				// recording and the pool exists.
				if (tracker.isMoveLocked() && !sampler.isRecording()) {
					if (lockSprite.getFrame() != 1) {
						lockSprite.setFrame(1);
					}
					for (StateSprite element : idleElements) {
						element.setState(0);
					}
					if (sampler != null && !sampler.isRecording() && GlobalParam.downloadPool != null) {
						sampler.start();
						GlobalParam.downloadPool.submit(null, null, new BlowListener(this));
					}
				} else if (tracker.isDisabled()) {
					lockSprite.setFrame(0);
					sampler.reset();
					if (activeElements != null && activeElements.size() != 0) {
						onUnlockStart();
					} else {
						blowing = false;
						lastStep = 0;
						baseTime = 0;
						totalTime = 0;
					}
					resetState();
				}
				return true;
			} else {
				// Touches away from the lock go to the elements in order, and the first one that
				// consumes the touch wins.
				if (elements != null && !actionDone) {
					for (StateSprite ele : elements) {
						if (ele.handleTouch(tracker)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions also fall through to here, and super.onTouch then runs a second time.
		return super.onTouch(tracker);
	}

	@Override
	public final void setActive(boolean visible) {
		if (activeElements != null) {
			// Removing by index from the end keeps the remaining indices valid while every element
			// moves back to the idle list.
			for (int i = activeElements.size() - 1; i >= 0; i--) {
				idleElements.add(activeElements.get(i));
				activeElements.remove(i);
			}
		}
		blowing = false;
		try {
			if (elements != null) {
				for (StateSprite ele : elements) {
					if (ele != null)
						ele.setState(0);
				}
			}
			actionDone = false;
			if (sampler != null) {
				sampler.reset();
			}
			if (soundPlayer != null && visible) {
				soundPlayer.start();
			}
			finishing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTransformChanged() {
		super.onTransformChanged();
		if (lockSprite != null) {
			lockSprite.setPosition(lockX, lockY);
			// Touch box: the lock sprite size, scaled by density once GlobalParam is initialised,
			// is placed so its anchor point sits at (lockX, lockY).
			float itemSpriteWidth = lockSprite.getWidth();
			float itemSpriteHeight = lockSprite.getHeight();
			float itemWidth = itemSpriteWidth;
			float itemHeight = itemSpriteHeight;
			if (GlobalParam.hasInit) {
				itemWidth *= getDensity();
				itemHeight *= getDensity();
			}
			float itemX = lockX;
			float itemY = lockY;
			setWidth(itemWidth);
			setHeight(itemHeight);
			float dl = lockAnchorX;
			float dt = lockAnchorY;
			setLeft(itemX - dl);
			setTop(itemY - dt);
		}
	}

	@Override
	public final void onShow() {
		super.onShow();
		if (sampler != null) {
			sampler.reset();
		}
		resetState();
	}

	@Override
	public final void releaseAll() {
		try {
			super.releaseAll();
			if (sampler != null) {
				sampler.stop();
			}
			// sampler is nulled, so onInit and the other null checks skip it afterwards.
			sampler = null;
			if (elements != null && elements.length != 0) {
				for (StateSprite ele : elements) {
					if (ele != null) {
						ele.release();
					}
				}
			}
			if (lockSprite != null) {
				lockSprite.release();
			}
			lockSprite = null;
			if (musicSprite != null) {
				musicSprite.release();
			}
			musicSprite = null;
			if (finishSprite != null) {
				finishSprite.release();
			}
			finishSprite = null;
			if (idleElements != null) {
				idleElements.clear();
			}
			idleElements = null;
			if (activeElements != null) {
				activeElements.clear();
			}
			activeElements = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onUnlockStart() {
		// The timers are zeroed so the next attempt starts again from step 0.
		finishing = true;
		lastStep = 0;
		baseTime = 0;
		totalTime = 0;
		if (activeElements != null && activeElements.size() != 0) {
			for (StateSprite ele : activeElements) {
				ele.setState(3);
			}
		}
		sampler.reset();
		super.onUnlockStart();
	}

	@Override
	protected final void updateState() {
		if (hidden) {
			// 显示吹气引导
			FLockerApp.appContext.startActivity(new Intent(FLockerApp.appContext, LockScreenDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("key", 1));
		}
		resetState();
	}

	@Override
	protected final void onReset() {
		// Once the guide has been flagged, hidden is re-read from the multi-process preferences,
		// defaulting to true when the key is absent.
		if (hidden) {
			final String PREFS_SHOW_BLOW_UNLOCK_GUIDE = "prefs_show_blow_unlock_guide";
			final String SHARED_NAME = "lockscreen_shared_prefs";
			hidden = FLockerApp.appContext.getSharedPreferences(SHARED_NAME, Context.MODE_MULTI_PROCESS)
					.getBoolean(PREFS_SHOW_BLOW_UNLOCK_GUIDE, true);
		}
	}
}
