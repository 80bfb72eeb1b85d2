/*
 * Drives a lock-screen gesture that switches the active scene: a two-finger press on strips at the
 * left and right screen edges plays a sprite animation, and pinching the fingers together past
 * half of its frames picks another pending scene and reloads the view. Touch input moves the
 * element through numbered states, setState assigns the sprite action for each state, and onInit
 * advances the sprite and steps to the next state when an animation finishes. Scene choice keeps
 * per-scene usage stamps in shared GlobalParam fields, and one-time help overlays are tracked
 * through both a preference and a marker file.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.bean.SaveScapeElementBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class DiyScapeScreen extends LockElement {
	private boolean dragTriggered;
	private float panelWidth = 100;
	private float halfHeight = 300;
	/**
	 * Animation state: 0 is idle and hidden, 1 is the intro and 2 follows the pinch; after a
	 * triggered pinch the states run 7, 3, 4 and then 5 (or 0), and 6 leads into 7. The value
	 * picks the sprite action in setState.
	 */
	private int state = 0;
	private boolean pressed;
	/**
	 * Edge strip that one of the two fingers must touch to start the gesture; built once in the
	 * constructor from the screen size at that time.
	 */
	private Rect leftRect;
	private Rect rightRect;
	private boolean showOverlay;
	private boolean showDiyHelp;
	private boolean showChangeHelp;
	private boolean sceneLoading;
	/**
	 * Horizontal distance between the two fingers when the gesture began; pinch progress is
	 * measured against it.
	 */
	private int pinchStartDistance;
	/**
	 * Frame the sprite steps toward, one frame per onInit call, while in state 2.
	 */
	private int frameTarget;
	private Sprite diyHelpPic;
	private Sprite changeScapePic;
	private Rect diyHelpRect;
	private Rect changeScapeRect;
	/**
	 * Set from outside; the DIY help can only show in onShow while this is true.
	 */
	private boolean helpAllowed;
	/**
	 * Mirrors the change-help preference; when true, the first triggered scene change clears that
	 * preference and writes its marker file.
	 */
	private boolean hasChangeScape;
	private BroadcastReceiver sceneChangeReceiver;
	private boolean tutorialEnabled;
	private float changeScapeY;
	private int helpTimer;
	private com.taltenia.sprite.anim.Sprite spritePlayer;
	/**
	 * Scene ids last read from the scene database; the broadcast receiver also refreshes them.
	 */
	ArrayList<Integer> sceneIds;

	public DiyScapeScreen(String name) {
		super(name);
		changeScapeY = 300;
		sceneChangeReceiver = new ScapeChangeReceiver(this);
		tutorialEnabled = FlockerPreferences
				.isChangeSceneEnabled(FLockerApp.appContext);
		setObjType(9017);
		setDepth(9888001);
		setCanMove(true);
		setCanTouch(true);
		setEditable(false);
		setNotEditShow(false);
		setWasMovable(true);
		// Sizes are given in density-independent units and scaled to pixels here, before the rects
		// below use them.
		panelWidth *= getDensity();
		halfHeight *= getDensity();
		changeScapeY *= getDensity();
		spritePlayer = new com.taltenia.sprite.anim.Sprite(FLockerApp.appContext,
				"LOC_SPRITE/", "cj_loading.bin", 0);
		// Each strip is panelWidth wide and 2 × halfHeight tall, centred vertically; at density 2
		// with usableHeight 1920, halfHeight is 600, so the top is 360 and the bottom 1560.
		leftRect = new Rect(0,
				(int) (GlobalParam.usableHeight / 2 - halfHeight),
				(int) panelWidth, (int) (GlobalParam.usableHeight / 2
						+ halfHeight));
		rightRect = new Rect((int) (GlobalParam.minScreenSize - panelWidth),
				(int) (GlobalParam.usableHeight / 2 - halfHeight),
				GlobalParam.minScreenSize, (int) (GlobalParam.usableHeight / 2
						+ halfHeight));
		// Listens for scene file change and add broadcasts; a failed registration is only logged,
		// and releaseAll ignores the error from the unregister that follows.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.brilezo.lock.sence_file_change");
			filter.addAction("com.brilezo.lock.sence_file_add");
			FLockerApp.appContext.registerReceiver(sceneChangeReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SceneCodeSettings flagSp = new SceneCodeSettings(FLockerApp.appContext);
		hasChangeScape = flagSp.isShowChangeHelp();
		flagSp.close();
	}

	/**
	 * Steps the state machine: in the animated states it advances the sprite until it finishes,
	 * then moves to the next state with its frame reset. State 2 instead walks the frame one step
	 * toward frameTarget, and state 0 does nothing.
	 */
	@Override
	public final void onInit() {
		try {
			super.onInit();
			if (spritePlayer != null) {
				int frame;
				switch (state) {
				case 0:
				default:
					return;
				case 1:
					if (spritePlayer.isFinished())
						setState(2, true);
					else
						spritePlayer.update();
					return;
				case 2:
					frame = spritePlayer.getFrame();
					if (frame > frameTarget)
						spritePlayer.setFrame(spritePlayer.getFrame() - 1);
					else if (frame < frameTarget)
						spritePlayer.setFrame(spritePlayer.getFrame() + 1);
					return;
				case 6:
					if (spritePlayer.isFinished())
						setState(7, true);
					else
						spritePlayer.update();
					return;
				case 7:
					if (spritePlayer.isFinished())
						setState(3, true);
					else
						spritePlayer.update();
					return;
				case 3:
					if (spritePlayer.isFinished())
						setState(4, true);
					else
						spritePlayer.update();
					return;
				case 4:
					// State 4 waits for both the end of the animation and a pressed flag set
					// through setPressed before moving to 5.
					if (spritePlayer.isFinished() && pressed) {
						setState(5, true);
						return;
					} else {
						spritePlayer.update();
						return;
					}
				// After the final animation the element returns to idle with action and frame 0,
				// ready for a new gesture.
				case 5:
					if (spritePlayer.isFinished()) {
						setState(0, true);
						spritePlayer.setAction(0);
						spritePlayer.setFrame(0);
						return;
					} else {
						spritePlayer.update();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the state, chooses the matching sprite action and, when resetFrame is true, restarts
	 * the sprite at frame 0; entering state 4 after a triggered pinch is where the scene change
	 * happens.
	 */
	private void setState(int state, boolean resetFrame) {
		this.state = state;
		if (spritePlayer != null) {
			switch (this.state) {
			default:
				break;
			case 0:
				spritePlayer.setAction(0);
				break;
			case 1:
				spritePlayer.setAction(0);
				break;
			case 2:
				spritePlayer.setAction(1);
				break;
			case 6:
				spritePlayer.setAction(0);
				break;
			case 7:
				// Entering 7 clears the pinch target and the pressed flag, so state 4 later waits
				// for a new setPressed(true).
				frameTarget = 0;
				setPressed(false);
				if (spritePlayer.getAction() != 1) {
					spritePlayer.setAction(1);
				}
				break;
			case 3:
				spritePlayer.setAction(2);
				break;
			case 4:
				spritePlayer.setAction(3);
				// The flag is cleared first so that the nested setState(0) calls below, and later
				// entries into state 4, do not repeat the scene change.
				if (dragTriggered) {
					dragTriggered = false;
					try {
						sceneLoading = true;
						int sceneIndex;
						if (hasChangeScape) {
							SceneCodeSettings flagSp = new SceneCodeSettings(
									FLockerApp.appContext);
							hasChangeScape = false;
							showChangeHelp = false;
							if (flagSp.isShowChangeHelp()) {
								if (!FlockerUtils.diyFileExists("change_help.ini"))
									FlockerUtils.createDiyFile("change_help.ini");
							}
							flagSp.setShowChangeHelp(false);
							flagSp.close();
						}
						// The pending scene count is published in GlobalParam.layoutType, which
						// onShow later uses to decide on the change help.
						sceneIds = SceneDatabase
								.getPendingSceneIds(FLockerApp.appContext);
						if (sceneIds == null) {
							sceneIndex = 0;
						} else {
							sceneIndex = sceneIds.size();
						}
						GlobalParam.layoutType = sceneIndex;
						if (AppFeatures.debugLog) {
							FileLogger.info("LEN", "loadScence count = "
									+ sceneIndex);
						}
						// With zero or one pending scene there is nothing to switch to, so the
						// element just returns to idle and restores the overlay if the DIY help is
						// due.
						if (sceneIndex > 1) {
							showOverlay = false;
							int curSceneId = GlobalParam.pageCount;
							int selectSceneId = chooseSceneId(sceneIds);
							// GlobalParam.pageCount holds the current scene id; picking the same
							// id, or 0, leaves the scene unchanged.
							if (selectSceneId != curSceneId) {
								if (selectSceneId > 0) {
									SceneDatabase
											.selectScene(
													FLockerApp.appContext,
													selectSceneId,
													"MEleChangeScape setSelectSceneId");
									// Content observers are notified only when leaving or entering
									// scene 1.
									if (GlobalParam.pageCount == 1
											|| selectSceneId == 1)
										FLockerApp.appContext
												.getContentResolver()
												.notifyChange(
														SceneDiySaveColumns.contentUri,
														null);
									// For scene 1, one random saved DIY row with state 0 that is
									// not already selected is chosen and selected through
									// DiySceneDao; query failures are ignored.
									if (selectSceneId == 1) {
										Cursor cursor = null;
										try {
											cursor = FLockerApp.appContext
													.getContentResolver().query(
															SceneDiySaveColumns.contentUri,
															new String[] { "code",
																	"share_code" },
															"state=? AND scene_select<>?",
															new String[] { "0", "1" },
															"random() limit 1");
											if (cursor != null
													&& cursor.moveToFirst())
												DiySceneDao
														.selectScene(
																FLockerApp.appContext,
																cursor.getString(0),
																cursor.getString(1));
										} catch (Exception e) {
										} finally {
											if (cursor != null)
												cursor.close();
										}
									}
									// sceneLoading stays true on this path, so setPressed takes no
									// usage stamp during the reload.
									setState(0, true);
									LockViewController.getInstance()
											.reloadView(selectSceneId);
									StatisticsReporter.getInstance();
									StatisticsReporter.reportDiyScape(
											String.valueOf(selectSceneId));
									break;
								}
								showOverlay = showDiyHelp;
								setState(0, true);
								sceneLoading = false;
								break;
							} else {
								showOverlay = showDiyHelp;
								setState(0, true);
								sceneLoading = false;
								break;
							}
						}
						showOverlay = showDiyHelp;
						setState(0, true);
						sceneLoading = false;
					} catch (Exception e) {
						// Any failure while switching falls back to idle, with the overlay state
						// restored and loading cleared.
						showOverlay = showDiyHelp;
						setState(0, true);
						sceneLoading = false;
					}
				}
				break;
			case 5:
				spritePlayer.setAction(4);
			}
			// The pinch enters state 7 with resetFrame false, so the closing animation continues
			// from the frame the fingers reached.
			if (resetFrame && spritePlayer != null)
				spritePlayer.setFrame(0);
		}
	}

	/**
	 * Public entry for other components to force a state; it always restarts the sprite frame.
	 */
	public final void switchState(int state) {
		setState(state, true);
	}

	// Picks the next scene, preferring those with the lowest usage weight.
	private static int chooseSceneId(ArrayList<Integer> sceneIds) {
		// Returns 0 when there are no ids or no usage map yet. Otherwise it rebuilds
		// GlobalParam.iconIndexMap to hold only the pending ids, keeping known stamps and giving
		// new ids 0. It also records the smallest stamp in missCount and its id in retryCount as a
		// fallback.
		if ((sceneIds == null) || (sceneIds.size() == 0)) {
			return 0;
		} else {
			if (GlobalParam.iconIndexMap == null) {
				return 0;
			} else {
				HashMap<Integer, Integer> scoreMap = GlobalParam.iconIndexMap;
				boolean isScoreMapNull = (scoreMap == null);
				HashMap<Integer, Integer> scoreMapNew = new HashMap<Integer, Integer>();
				GlobalParam.missCount = GlobalParam.lastError;
				GlobalParam.retryCount = GlobalParam.pageCount;
				for (Integer sceneId : sceneIds) {
					if (isScoreMapNull) {
						scoreMapNew.put(sceneId,
								(sceneId == GlobalParam.pageCount) ? GlobalParam.lastError
										: 0);
					} else {
						if (!scoreMap.containsKey(sceneId)) {
							scoreMapNew.put(sceneId, 0);
						} else {
							scoreMapNew.put(sceneId, scoreMap.get(sceneId));
						}
					}
					// Scene 1 is skipped as the fallback when it has no saved DIY scape, and for
					// the same reason it is removed from the candidates below.
					if (GlobalParam.missCount > scoreMapNew.get(sceneId)
							&& (sceneId != 1 || !DiyScapeScreen.hasNoScape())) {
						GlobalParam.missCount = scoreMapNew.get(sceneId);
						GlobalParam.retryCount = sceneId;
					}
				}
				if (scoreMapNew.containsKey(1) && hasNoScape())
					scoreMapNew.remove(1);
				if (GlobalParam.iconIndexMap != null) {
					GlobalParam.iconIndexMap.clear();
				}
				GlobalParam.iconIndexMap = null;
				GlobalParam.iconIndexMap = scoreMapNew;
				// The cut-off sits below the latest stamp by 0.638 per candidate. For example,
				// lastError 20 with stamps {2:5, 3:18, 4:20} gives (int)(20 − 1.914) = 18, so ids
				// 2 and 3 qualify on the first pass. A negative result falls back to the smallest
				// stamp.
				GlobalParam.hitCount = (int) (GlobalParam.lastError - GlobalParam.iconIndexMap
						.size() * 0.638f);
				if (GlobalParam.hitCount < 0) {
					GlobalParam.hitCount = GlobalParam.missCount;

				}
				// Widen the weight threshold step by step until a candidate is found.
				int thresholdOffset = 0;
				List<Object> pool = new ArrayList<Object>();
				// Up to 30 passes, each raising the cut-off by one.
				do {
					for (Entry<Integer, Integer> entry : GlobalParam.iconIndexMap
							.entrySet()) {
						if (entry.getValue() <= GlobalParam.hitCount + thresholdOffset) {
							pool.add(entry.getKey());
						}
					}
					thresholdOffset++;
				} while (pool.size() == 0 && thresholdOffset < 30);
				HashMap<Integer, Integer> prefMap = GlobalParam.iconIndexMap;
				// A random member of the pool wins; an empty pool falls back to the least-used id,
				// or to the current scene when none was recorded.
				int pick = pool.size() != 0 ? ((Integer) pool.get(
						PackageUtils.randomInt(pool.size()))).intValue()
						: ((prefMap == null) ? GlobalParam.pageCount
								: (GlobalParam.retryCount == 0) ? GlobalParam.pageCount
										: GlobalParam.retryCount);
				pool.clear();
				// The chosen id gets the newest stamp, so in the example a pick of 3 becomes 21
				// and is least likely to be chosen next time.
				if (GlobalParam.iconIndexMap.containsKey(pick)) {
					GlobalParam.lastError++;
					GlobalParam.iconIndexMap.remove(pick);
					GlobalParam.iconIndexMap.put(pick, GlobalParam.lastError);
				}
				// Keeps the stamps from growing without bound once the counter reaches 10000.
				if (GlobalParam.lastError >= 10000) {
					decayWeights(GlobalParam.iconIndexMap);
				}
				return pick;
			}
		}
	}

	// Resets the weight counter and shifts all weights down to avoid overflow.
	private static void decayWeights(HashMap<Integer, Integer> pref) {
		// Subtracting 9999 keeps the order of the stamps: 10000 becomes 1 and 9990 becomes −9, and
		// the counter restarts at 1.
		GlobalParam.lastError = 1;
		if (pref != null) {
			Set<Entry<Integer, Integer>> entries = pref.entrySet();
			for (Entry<Integer, Integer> entry : entries) {
				entry.setValue(entry.getValue() - 9999);
			}
		}
	}

	/**
	 * Reports whether no saved DIY scape exists for scene 1; the bean returned by the lookup is
	 * destroyed right after the check.
	 */
	private static boolean hasNoScape() {
		boolean noScape = true;
		SaveScapeElementBean curPath = ScapeDiyController.getCurPath(
				FLockerApp.appContext, 1);
		if (curPath != null) {
			noScape = false;
		}
		if (curPath != null) {
			curPath.onDestroy();
		}
		return noScape;
	}

	/**
	 * Brings the help preferences in line with their marker files, then loads the help textures
	 * and their hit rects. A marker file means the help was dismissed: a disabled preference
	 * recreates a missing file, and an existing file turns an enabled preference off.
	 */
	@Override
	public final void onLoad(GL10 gl) {
		SceneCodeSettings flagSp = new SceneCodeSettings(FLockerApp.appContext);
		if (!flagSp.isShowDiyHelp()) {
			if (!FlockerUtils.diyFileExists("diy_help.ini"))
				FlockerUtils.createDiyFile("diy_help.ini");
		} else if (FlockerUtils.diyFileExists("diy_help.ini")) {
			flagSp.setShowDiyHelp(false);
		}
		if (!flagSp.isShowChangeHelp()) {
			if (!FlockerUtils.diyFileExists("change_help.ini")) {
				FlockerUtils.createDiyFile("change_help.ini");
			}
		} else if (FlockerUtils.diyFileExists("change_help.ini")) {
			flagSp.setShowChangeHelp(false);
		}
		boolean showDiy = flagSp.isShowDiyHelp();
		boolean showChange = flagSp.isShowChangeHelp();
		if (showDiy) {
			diyHelpPic = TextureLoader.loadTexture("IMAGES/diy_help_pic.png");
			if (diyHelpPic != null)
				diyHelpRect = new Rect(0, 0,
					(int) (diyHelpPic.getWidth() * getDensity()), (int) (diyHelpPic
							.getHeight() * getSizeUnit()));
			showDiyHelp = true;
		}
		if (showChange) {
			changeScapePic = TextureLoader.loadTexture("IMAGES/change_scape.png");
			showChangeHelp = true;
			if (changeScapePic != null) {
				// Centres the change-help picture horizontally at changeScapeY, the same position
				// onDraw uses.
				int left = (int) (GlobalParam.minScreenSize / 2 - changeScapePic
						.getWidth() * getDensity() / 2);
				int top = (int) changeScapeY;
				changeScapeRect = new Rect(left, top,
						(int) (left + changeScapePic.getWidth() * getDensity()),
						(int) (top + changeScapePic.getHeight() * getDensity()));
			}
		}
		flagSp.close();
	}

	/**
	 * The overlay is a full-screen fill that also covers the navigation bar, with the help
	 * pictures drawn on top; the sprite is drawn in every state except idle.
	 */
	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
		super.onDraw(gl, canvas);
		if (showOverlay) {
			canvas.fillRect(gl, 0.0F, GlobalParam.minScreenSize, 0.0F,
					GlobalParam.usableHeight + GlobalParam.navBarHeight,
					-671088640);
			if (showDiyHelp && diyHelpPic != null) {
				canvas.drawTextureScaled(gl, diyHelpPic, 0.0F, 0.0F,
						getDensity(), getDensity());
			}
			if (showChangeHelp && changeScapePic != null) {
				canvas.drawTextureScaled(gl, changeScapePic,
						GlobalParam.minScreenSize / 2
								- changeScapePic.getWidth() * getDensity() / 2,
						changeScapeY, getDensity(), getDensity());
			}
		}
		if (spritePlayer != null) {
			switch (state) {
			default:
				spritePlayer.draw(gl, canvas);
				break;
			case 0:
				break;
			}
		}
	}

	/**
	 * While the overlay is visible every touch is consumed; otherwise the result is whether the
	 * gesture used it.
	 */
	@Override
	public final boolean onTouch(TouchTracker tracker) {
		boolean result = true;
		// The gesture is handled only when the change-scene preference is on; onPostDraw refreshes
		// this setting.
		boolean handled = tutorialEnabled;
		if (handled) {
			switch (state) {
			case 0:
				// A two-finger press on both side panels starts the pinch gesture.
				if (leftRect != null && rightRect != null
						&& tracker.getPointerCount() == 2
						&& tracker.isInside(leftRect)
						&& tracker.isInside(rightRect)) {
					setState(1, true);
					frameTarget = 0;
					if (tracker.getPoints() != null
							&& tracker.getPoints().size() == 2) {
						// The starting distance uses x only, because the pinch is measured
						// horizontally.
						pinchStartDistance = Math.abs(tracker.getPoints().get(0).x
								- tracker.getPoints().get(1).x);
						break;
					}
				}
				// Also reached when the fingers were inside both strips but the point list did not
				// hold exactly two entries.
				handled = false;
				break;
			case 2:
			case 1:
				MotionEvent event = tracker.getMotionEvent();
				// Any one-finger event cancels the gesture back to idle.
				if (event.getPointerCount() == 1)
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						setState(0, true);
						break;
					}
				else if (event.getPointerCount() == 2) {
					// ACTION_MASK drops the pointer index. ACTION_POINTER_UP is a secondary
					// pointer going up, and ACTION_UP is the last pointer going up.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_UP:
						switch (state) {
						case 1:
						case 2:
							setState(0, true);
							break;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (state == 2) {
							// Progress is how far the fingers have closed, counted in steps of
							// startDistance / frameCount pixels; a start of 600 px with 20 frames
							// gives 30 px steps, so closing to 300 px sets frameTarget to 10.
							int pos = (int) Math.abs(event.getX(0)
									- event.getX(1));
							int moveDx = pinchStartDistance;
							int timeDiv = moveDx;
							if (spritePlayer != null) {
								timeDiv /= spritePlayer.getFrameCount();
								if (timeDiv == 0)
									timeDiv = spritePlayer.getFrameCount();
								if (timeDiv != 0)
									frameTarget = (moveDx - pos) / timeDiv;
							}
							// Pinching past half of the animation triggers the scene change.
							boolean reachedHalf = (spritePlayer == null || timeDiv != 0)
									&& frameTarget >= spritePlayer.getFrameCount() / 2;
							// In the example, 10 reaches half of 20 frames, so the change is armed
							// and the closing animation starts from the current frame.
							if (reachedHalf) {
								dragTriggered = true;
								setState(7, false);
							}
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
		// A tap on a help picture, or any tap when its picture or rect is missing, dismisses that
		// help: the preference is cleared, the marker file is written and the texture is released.
		if (showOverlay) {
			if (showDiyHelp && diyHelpPic != null && diyHelpRect != null
					&& diyHelpRect.contains((int) tracker.getCurPos().x,
							(int) tracker.getCurPos().y)
					&& tracker.isDisabled()) {
				SceneCodeSettings flagSp = new SceneCodeSettings(
						FLockerApp.appContext);
				showDiyHelp = false;
				if (flagSp.isShowDiyHelp()) {
					if (!FlockerUtils.diyFileExists("diy_help.ini"))
						FlockerUtils.createDiyFile("diy_help.ini");
				}
				flagSp.setShowDiyHelp(showDiyHelp);
				flagSp.close();
				if (diyHelpPic != null)
					diyHelpPic.release();
				diyHelpPic = null;
			}
			if ((diyHelpPic == null || diyHelpRect == null)
					&& tracker.isDisabled()) {
				SceneCodeSettings flagSp = new SceneCodeSettings(
						FLockerApp.appContext);
				showDiyHelp = false;
				if (flagSp.isShowDiyHelp()) {
					if (!FlockerUtils.diyFileExists("diy_help.ini")) {
						FlockerUtils.createDiyFile("diy_help.ini");
					}
				}
				flagSp.setShowDiyHelp(showDiyHelp);
				flagSp.close();
				if (diyHelpPic != null) {
					diyHelpPic.release();
				}
				diyHelpPic = null;
			}
			if (showChangeHelp && changeScapePic != null
					&& changeScapeRect != null
					&& changeScapeRect.contains((int) tracker.getCurPos().x,
							(int) tracker.getCurPos().y)
					&& tracker.isDisabled()) {
				SceneCodeSettings flagSp = new SceneCodeSettings(
						FLockerApp.appContext);
				showChangeHelp = false;
				if (flagSp.isShowChangeHelp()) {
					if (!FlockerUtils.diyFileExists("change_help.ini"))
						FlockerUtils.createDiyFile("change_help.ini");
				}
				flagSp.setShowChangeHelp(showChangeHelp);
				flagSp.close();
				if (changeScapePic != null)
					changeScapePic.release();
				changeScapePic = null;
			}
			if ((changeScapePic == null || changeScapeRect == null)
					&& tracker.isDisabled()) {
				SceneCodeSettings flagSp = new SceneCodeSettings(
						FLockerApp.appContext);
				showChangeHelp = false;
				if (flagSp.isShowChangeHelp()) {
					if (!FlockerUtils.diyFileExists("change_help.ini"))
						FlockerUtils.createDiyFile("change_help.ini");
				}
				flagSp.setShowChangeHelp(showChangeHelp);
				flagSp.close();

				if (changeScapePic != null)
					changeScapePic.release();
				changeScapePic = null;
			}
			// The overlay stays up while either help remains.
			if (tracker.isDisabled())
				showOverlay = showDiyHelp || showChangeHelp;
		} else {
			result = handled;
		}
		return result;
	}

	/**
	 * Any key pressed while the overlay is shown dismisses both helps, saves that, frees their
	 * textures and consumes the key.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (showOverlay) {
			SceneCodeSettings flagSp = new SceneCodeSettings(
					FLockerApp.appContext);
			showDiyHelp = (showChangeHelp = showOverlay = false);
			if (flagSp.isShowDiyHelp()) {
				if (!FlockerUtils.diyFileExists("diy_help.ini"))
					FlockerUtils.createDiyFile("diy_help.ini");
			}
			if (flagSp.isShowChangeHelp()) {
				if (!FlockerUtils.diyFileExists("change_help.ini"))
					FlockerUtils.createDiyFile("change_help.ini");
			}
			flagSp.setShowDiyHelp(showOverlay);
			flagSp.setShowChangeHelp(showOverlay);
			flagSp.close();
			if (diyHelpPic != null)
				diyHelpPic.release();
			diyHelpPic = null;
			if (changeScapePic != null)
				changeScapePic.release();
			changeScapePic = null;
			result = true;
		}
		return result;
	}

	/**
	 * Pressing stamps the current scene with the next usage value, so chooseSceneId treats it as
	 * recently used; no stamp is taken while a scene is loading.
	 */
	public final void setPressed(boolean pressed) {
		this.pressed = pressed;
		if (pressed && !sceneLoading) {
			HashMap<Integer, Integer> pending = GlobalParam.iconIndexMap;
			int key = GlobalParam.pageCount;
			GlobalParam.lastError++;
			if (pending == null) {
				pending = new HashMap<Integer, Integer>();
				pending.put(key, GlobalParam.lastError);
			} else {
				if (pending.containsKey(key))
					pending.remove(key);
				pending.put(key, GlobalParam.lastError);
			}
			GlobalParam.iconIndexMap = pending;
		}
	}

	/**
	 * Decides which help to show on each display. The DIY help needs its preference, helpAllowed,
	 * enough time since GlobalParam.resumeTime and a current scene other than 1; the change help
	 * needs its preference and at least 3 pending scenes.
	 */
	@Override
	public final void onShow() {
		super.onShow();
		SceneCodeSettings flagSp = new SceneCodeSettings(FLockerApp.appContext);
		showDiyHelp = (flagSp.isShowDiyHelp() && helpAllowed);
		if (showDiyHelp) {
			showDiyHelp = (System.currentTimeMillis() - GlobalParam.resumeTime >= 129600000L);
		}
		if (showDiyHelp) {
			showDiyHelp = GlobalParam.pageCount != 1;
		}
		boolean flagC = flagSp.isShowChangeHelp();
		showChangeHelp = flagC;
		if (showChangeHelp) {
			showChangeHelp = GlobalParam.layoutType >= 3;
		}
		hasChangeScape = flagC;
		if (showDiyHelp || showChangeHelp) {
			// helpTimer is positive after the increment, so the overlay turns on whenever either
			// help is due; the counter is capped at 10.
			helpTimer++;
			showOverlay = flagSp.getSceneTimes(getGroup()) > 0
					|| helpTimer > 0;
			if (helpTimer > 10) {
				helpTimer = 10;
			}
		}
		flagSp.close();
	}

	/**
	 * Re-reads the change-scene preference after each draw so touch handling follows setting
	 * changes.
	 */
	@Override
	public final void onPostDraw() {
		super.onPostDraw();
		tutorialEnabled = FlockerPreferences
				.isChangeSceneEnabled(FLockerApp.appContext);
	}

	/**
	 * True when the sprite is absent or every renderable element has its bitmap loaded.
	 */
	public final boolean allFramesVisible() {
		boolean result;
		if (spritePlayer != null) {
			GlRenderable[] elements = spritePlayer.getElements();
			for (GlRenderable item : elements) {
				if (!item.hasBitmap()) {
					return false;
				}
			}
			result = true;
		} else {
			result = true;
		}
		return result;
	}

	public final void setHelpAllowed(boolean helpAllowed) {
		this.helpAllowed = helpAllowed;
	}

	/**
	 * Frees the sprite and help textures, then unregisters the receiver, ignoring the error if it
	 * was never registered.
	 */
	@Override
	public final void releaseAll() {
		try {
			super.releaseAll();
			if (spritePlayer != null) {
				spritePlayer.release();
			}
			spritePlayer = null;
			diyHelpRect = null;
			changeScapeRect = null;
			if (diyHelpPic != null) {
				diyHelpPic.release();
			}
			diyHelpPic = null;
			if (changeScapePic != null) {
				changeScapePic.release();
			}
			changeScapePic = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			FLockerApp.appContext.unregisterReceiver(sceneChangeReceiver);
		} catch (Exception e2) {
		}
	}

	public final int getState() {
		return state;
	}
}
