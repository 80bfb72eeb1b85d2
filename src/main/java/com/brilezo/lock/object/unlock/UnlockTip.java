/*
 * Runs numeric code entry on a DiyButtonScene panel: each tapped digit button appends its index to
 * a comma-joined buffer, and a tip sprite plus a "count/max" label row show progress. When a code
 * is stored, a full buffer that contains the stored string triggers onUnlockStart; otherwise input
 * resets with a fail animation and sound. When none is stored, a tip state machine leads through a
 * first entry, a confirm or cancel tap, and a matching re-entry that is then saved. onLoad must
 * run first, since it parses the JSON script, places the tip, labels and confirm/cancel
 * rectangles, and builds the panel. After that, onInit advances the tip animations, onTouch moves
 * the states on input, and onDraw renders both.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.sprite.anim.Sprite;
import com.taltenia.text.TextLabel;
import com.google.gson.Gson;
import com.brilezo.lock.audio.MusicPlayer;
import com.brilezo.lock.audio.SoundManager;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.object.json.UnlockGiditalBean;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.FileType;
import com.brilezo.lock.scene.LoadError;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlMatrix;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public final class UnlockTip extends BaseEffect {
	private Sprite tipSprite;
	private boolean handled;
	/**
	 * Tip state 0 to 10, which setState maps to the bean's tip actions: 0 show, 1 show-to-first, 2
	 * first entry, 3 first-to-real, 4 real-to-first, 5 re-entry, 6 hide, 7 confirm enabled, 8
	 * confirm pressed, 9 cancel pressed, 10 cancel pressed below the minimum.
	 */
	private byte state;
	/**
	 * Number of entries needed during setup before the confirm area (state 7) is offered.
	 */
	private int passWordMinLength;

	private UnlockGiditalBean unlockBean;

	/**
	 * Stored code as comma-joined button indexes; during setup it holds the first entry until the
	 * re-entry matches it.
	 */
	private String password;
	/**
	 * True selects setup mode. It is cleared only in onInit, when the hide animation (state 6)
	 * finishes.
	 */
	private boolean passwordEmpty;
	/**
	 * Maximum code length from the script; it is also drawn as the right-hand half of the counter.
	 */
	private int passWordLength;
	private MusicPlayer failSound;
	private SoundManager clickSounds;
	private Paint numberPaint;

	private float numberWidth;
	private int numberAnchor;
	private float numberSpacing;
	private float numberY;
	private float numberX;
	private TextLabel slashSprite;
	private TextLabel countOnes;
	private TextLabel countTens;
	private TextLabel maxOnes;
	private TextLabel maxTens;

	// 当前输入的数字
	private int inputCount;

	/**
	 * One entry per script resource file name, positioned from the density-scaled ResClick arrays
	 * at the same index.
	 */
	private ResourceClick[] resourceClicks;

	private DiyButtonScene panel;

	/**
	 * Entries accepted before further digits are ignored. It is the script length by default, the
	 * stored code's part count when a code exists, or inputCount once confirm is pressed during
	 * setup.
	 */
	private int targetLength;

	/**
	 * Comma-joined indexes of the digit buttons hit, for example "3,0,7" after three taps.
	 */
	private StringBuilder inputBuffer = new StringBuilder();

	private RectF confirmRect = new RectF();
	private RectF cancelRect = new RectF();

	/**
	 * Reused by onDraw for the rotate and scale about hitRect's center.
	 */
	GlMatrix matrix = new GlMatrix();

	public UnlockTip(String indentify) {
		super(indentify);
		needsRedraw = true;
	}

	public final DiyButtonScene getPanel() {
		return panel;
	}

	/**
	 * The state is stored even without a tip sprite; values outside 0 to 10 leave the sprite's
	 * action unchanged.
	 */
	private void setState(byte state) {
		this.state = state;
		if (tipSprite != null) {
			switch (this.state) {
			case 0:
				tipSprite.setAction(unlockBean.getTipShowAction());
				break;
			case 1:
				tipSprite.setAction(unlockBean.getTipShowToFirstAction());
				break;
			case 2:
				tipSprite.setAction(unlockBean.getTipFirstAction());
				break;
			case 3:
				tipSprite.setAction(unlockBean.getTipFirstToRealAction());
				break;
			case 4:
				tipSprite.setAction(unlockBean.getTipRealToFirst());
				break;
			case 5:
				tipSprite.setAction(unlockBean.getTipRealAction());
				break;
			case 6:
				tipSprite.setAction(unlockBean.getTipHideAction());
				break;
			case 7:
				tipSprite.setAction((unlockBean.getTipCanClickConfirmAction()));
				break;
			case 8:
				tipSprite.setAction(unlockBean.getTipClickConfirmAction());
				break;
			case 9:
				tipSprite.setAction(unlockBean.getTipClickCancelAction());
				break;
			case 10:
				tipSprite.setAction(unlockBean.getTipNotClickConfirmClickCancelAction());
				break;
			}
		}
	}

	/**
	 * Sound errors are printed and swallowed, so a failing sound does not abort touch handling.
	 */
	private void playClickSound(int id) {
		try {
			if (FlockerPreferences.isSoundEnabled() && clickSounds != null) {
				clickSounds.playById(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only two digit labels exist: a count of 7 gives tens "0" and ones "7", and 12 gives "1" and
	 * "2".
	 */
	private void refreshNumbers() {
		countOnes.setText(String.valueOf(inputCount % 10), numberPaint);
		countTens.setText(String.valueOf((inputCount / 10)), numberPaint);
	}

	/**
	 * With showConfirmCountImm, targetLength is restored to the script length and the panel tips
	 * are rebuilt, undoing a shorter length fixed by a confirm press.
	 */
	private void resetInput(boolean showConfirmCountImm) {
		inputCount = 0;
		try {
			// Guarded because the labels are null before onLoad builds them and after releaseAll.
			refreshNumbers();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		inputBuffer.delete(0, inputBuffer.length());

		if (showConfirmCountImm) {
			targetLength = passWordLength;
			panel.buildTipsSimple(targetLength, getFolder(), getObjType());
		}
		
		panel.setNormalTipAction();
	}

	@Override
	public final void onInit() {
		// Outside edit mode, the panel's tip actions are reset on every call, before the setup
		// animation step.
		if (!isEditable() && panel != null)
			panel.resetTipActions();
		// Setup animation step, taken only when the current tip animation has finished: 0 goes to
		// 1, 1 and 4 go to 2, 3 goes to 5 and shows the panel tips again, and 6 ends setup. States
		// 2, 5 and 7 to 10 wait for touch input instead.
		if (!isEditable() && passwordEmpty && tipSprite != null) {
			switch (state) {
			case 0:
				if (tipSprite.isFinished()) {
					setState((byte) 1);
				}
				break;
			case 1:
				if (tipSprite.isFinished()) {
					setState((byte) 2);
				}
				break;
			case 3:
				if (tipSprite.isFinished()) {
					setState((byte) 5);
					panel.setHideTips(false);
				}
				break;
			case 4:
				if (tipSprite.isFinished()) {
					setState((byte) 2);
				}
				break;
			case 6:
				if (tipSprite.isFinished()) {
					passwordEmpty = false;
				}
				break;
			}
			tipSprite.update();
		}
	}

	@Override
	protected final void updateState() {
	}

	@Override
	public final void move(float dx, float dy) {
		// The panel offsets are copied after the base move, so the panel follows this object's
		// updated offset.
		super.move(dx, dy);

		panel.setOffsetX(getOffsetX());
		panel.setOffsetY(getOffsetY());

	}

	@Override
	public final void onLoad(GL10 gl) {
		String[] resourceName;
		String selectedCode = DiySceneDao.getSelectedCode(FLockerApp.appContext);
		LockSettings settings = new LockSettings();
		// A non-empty extra text from LockSettings overrides the bin file name, for both the
		// script and the panel scene.
		String levelName = settings.getExtraText();
		if (TextUtils.isEmpty(levelName)) {
			levelName = getBinFile();
		}
		try {
			String utf8Json = SceneResources.openScriptBin(FLockerApp.appContext,
					getGroup(), getFolder(), levelName).readUTF();
			if (utf8Json != null) {
				Gson gson = new Gson();
				unlockBean = gson.fromJson(utf8Json, UnlockGiditalBean.class);

				float tipHeight;
				// Extra screen height beyond the designed long side at this density. For example,
				// usable 1920 plus nav 0, minus 640×2.75=1760, gives 160 px, which is added to the
				// tip Y unless the script marks the tip as top-down.
				float margin = (GlobalParam.usableHeight + GlobalParam.navBarHeight)
						- (GlobalParam.longSide * getDensity());
				tipHeight = margin;
				SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(
						FLockerApp.appContext);
				// The stored code is looked up by page count and selected scene code; an empty
				// result switches to setup mode.
				password = sceneCodeSettings.getSceneCodeGuide(
						GlobalParam.pageCount,
						DiySceneDao.getSelectedCode(FLockerApp.appContext));
				passwordEmpty = TextUtils.isEmpty(password);
				sceneCodeSettings.close();
				// The script's open delay is stored in the inherited index field.
				index = unlockBean.getIntOpendelay();
				float tipSpriteX = unlockBean.getTipX() * getDensity();
				float tipSpriteY = unlockBean.getTipY() * getDensity();
				float temp = (unlockBean.isTipTopDown() ? 0 : tipHeight);
				tipSpriteY += temp;
				tipSprite = SceneResources.loadSpriteInResource(FLockerApp.appContext,
						getGroup(), getFolder(), unlockBean.getTipFileName(), getObjType());
				passWordLength = unlockBean.getIntPassWordLenth();
				targetLength = passWordLength;
				passWordMinLength = unlockBean.getIntpassWordMinLenth();
				if (tipSprite != null) {
					tipSprite.setPosition(tipSpriteX, tipSpriteY);
					if (passwordEmpty) {
						tipSprite.setAction(unlockBean.getTipShowAction());
						setState((byte) 0);
					} else {
						// With a stored code, input stops after as many entries as the code has
						// comma-separated parts; "1,4,4,2" gives 4.
						targetLength = password.split(",").length;
					}
					// confirmRect
					float confirmRectX = unlockBean.getTipConfirmClickX()
							* getDensity() + tipSpriteX;
					float confirmRectY = unlockBean.getTipConfirmClickY()
							* getDensity() + tipSpriteY;

					// Both rectangles are script offsets and sizes, scaled by density and measured
					// from the tip sprite position. onTouch tests the tracker's unmapped start
					// point against them.
					confirmRect
							.set(confirmRectX, confirmRectY, confirmRectX
									+ unlockBean.getTipConfirmClickWidth()
									* getDensity(), confirmRectY
									+ unlockBean.getTipConfirmClickHeight()
									* getDensity());
					// cancelRect
					float cancelRectX = unlockBean.getTipCancelClickX()
							* getDensity() + tipSpriteX;
					float cancelRectY = unlockBean.getTipCancelClickY()
							* getDensity() + tipSpriteY;
					cancelRect
							.set(cancelRectX, cancelRectY, cancelRectX
									+ unlockBean.getTipCancelClickWidth()
									* getDensity(), cancelRectY
									+ unlockBean.getTipCancelClickHeight()
									* getDensity());
				}

				numberPaint = DrawUtil.createDefaultPaint(unlockBean
						.getIntTipNumberColor(), unlockBean
						.getIntTipNumberTextSize(), false, false);
				numberSpacing = unlockBean.getIntTipNumberScape()
						* getDensity();

				// The counter origin is the tip position plus the script offset, before anchoring
				// below.
				numberX = tipSpriteX + unlockBean.getIntTipNumberX()
						* getDensity();
				numberY = tipSpriteY + unlockBean.getIntTipNumberY()
						* getDensity();
				numberAnchor = unlockBean.getIntTipNumberAnthor();
				// number1 number2 /maxnumber1 maxnumber2
				countOnes = new TextLabel();
				countOnes.setText(String.valueOf(inputCount % 10), numberPaint);
				numberWidth = countOnes.getWidth();
				countTens = new TextLabel();
				countTens
						.setText(String.valueOf((inputCount / 10)), numberPaint);

				slashSprite = new TextLabel();
				slashSprite.setText("/", numberPaint);

				maxOnes = new TextLabel();
				maxOnes.setText(String.valueOf(passWordLength % 10),
						numberPaint);

				maxTens = new TextLabel();
				maxTens.setText(String.valueOf((passWordLength / 10)),
						numberPaint);

				// Anchoring uses an estimated row width of five labels at one digit's width plus
				// four gaps. With a 20 px digit and 4 px spacing, that is 5×20+4×4 = 116.
				numberWidth *= 5;
				numberWidth += 4 * numberSpacing;
				PointF tipNumberPointF = computeAnchoredPoint(numberX,numberY, numberAnchor,numberWidth, maxTens.getHeight());
				numberX = tipNumberPointF.x;
				numberY = tipNumberPointF.y;

				// Each entry reads index i of four parallel rectangle arrays. A shorter array
				// throws, and the generic catch below prints it, which skips the sound setup that
				// follows.
				resourceName = unlockBean.getResourcesFileName();
				if (resourceName != null) {
					int len = resourceName.length;
					resourceClicks = new ResourceClick[len];
					for (int i = 0; i < len; i++) {
						resourceClicks[i] = new ResourceClick(this);
						resourceClicks[i].sprite = SceneResources.loadSpriteInResource(FLockerApp.appContext,
								getGroup(),
								getFolder(),
								resourceName[i], getObjType());

						resourceClicks[i].x = unlockBean
								.getIntResClickRectX()[i] * getDensity();
						resourceClicks[i].y = unlockBean
								.getIntResClickRectY()[i] * getDensity();
						resourceClicks[i].width = unlockBean
								.getIntResClickWidth()[i]
								* getDensity();
						resourceClicks[i].height = unlockBean
								.getIntResClickHeight()[i]
								* getDensity();

					}
				}

				loadSoundPlayer(unlockBean.getSuccessSoundPath());

				String failSoundPath = unlockBean.getFailSoundPath();
				if (!TextUtils.isEmpty(failSoundPath)) {
					failSound = new MusicPlayer(isUseFolder());
					String key = SceneResources.buildSceneKey(
							getGroup(), getFolder(), failSoundPath);
					failSound.load(key);
				}
				// One click sound is loaded per element id, named from the same index of
				// getResClickSound.
				if (unlockBean.getIntElementId() != null) {
					int len = unlockBean
							.getIntElementId().length;
					String[] names = new String[len];
					for (int i = 0; i < len; i++) {
						names[i] = SceneResources.buildSceneKey(
								getGroup(), getFolder(),
								unlockBean.getResClickSound()[i]);
					}
					clickSounds = SoundManager.acquire();
					clickSounds.loadSounds(getGroup(), names, isUseFolder(),
							getFolder());
				}
			}
		} catch (IOException e1) {

			// Only a read failure is reported to the error listener; other exceptions are just
			// printed. Either way loading continues and the panel is still built.
			e1.printStackTrace();
			if (getErrorListener() != null) {
				getErrorListener().onLoadResult(FileType.scriptefile, getBinFile(),
						LoadError.unkownerror, this);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The panel is built even if the script failed, in which case targetLength may still be
		// zero.
		panel = new DiyButtonScene();
		panel.loadScene(levelName, getFolder(), getObjType(), selectedCode, false,
				(byte) 0);

		panel.buildTipsSimple(targetLength, getFolder(), getObjType());

		panel.setOffsetX(getOffsetX());
		panel.setOffsetY(getOffsetY());
		// The base position is taken back from the panel's offsets.
		setLeft(panel.getOffsetX());

		setTop(panel.getOffsetY());
		settings.close();
	}

	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {

		try {
			// The rotate and scale about hitRect's center is pushed on both the GL stack and the
			// canvas. The finally block pops both, so a drawing error still leaves the stacks
			// balanced.
			matrix.setIdentity();

			GlCanvas.rotateAbout(matrix, hitRect.centerX(), hitRect.centerY(),
					angle, scale, scale);

			gl.glPushMatrix();

			canvas.pushMatrix(gl, matrix);
			if (panel != null) {
				panel.draw(gl, canvas);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			canvas.popMatrix(gl);
			gl.glPopMatrix();
		}

		// The tip and counter are drawn outside that transform, and only in setup mode while not
		// editing.
		if (!isEditable() && passwordEmpty && tipSprite != null) {

			// The panel's own tips are hidden once the show-to-first animation (state 1) plays.
			if (!panel.isHideTips() && state == 1) {
				panel.setHideTips(true);
			}
			tipSprite.draw(gl, canvas);

			switch (state) {
			case 2:
			case 7:
			case 8:
			case 9:
			case 10:
				// The counter row "tens ones / maxTens maxOnes" is laid out left to right, each
				// label moving x by its width plus numberSpacing. It is drawn only in the entry
				// states.
				float ax = numberX;
				float ay = numberY;
				if (countTens != null) {
					countTens.draw(gl, canvas,ax, ay);
					ax += numberSpacing + countTens.getWidth();
				}
				if (countOnes != null) {
					countOnes.draw(gl, canvas,ax, ay);
					ax += numberSpacing + countOnes.getWidth();
				}
				if (slashSprite != null) {
					slashSprite.draw(gl, canvas,ax, ay);
					ax += numberSpacing + slashSprite.getWidth();
				}
				if (maxTens != null) {
					maxTens.draw(gl, canvas, ax, ay);
					ax += numberSpacing + maxTens.getWidth();
				}
				if (maxOnes != null) {
					maxOnes.draw(gl, canvas, ax, ay);
				}

				break;
			}
		}

	}

	@Override
	public final boolean onTouch(TouchTracker tracker) {
		float x1;
		float y1;
		float x2;
		float y2;
		float x3;
		float y3;
		// Hit testing uses a copy, so the caller's tracker keeps its screen coordinates for the
		// confirm and cancel tests below.
		TouchTracker copy = new TouchTracker();
		tracker.copyTo(copy);

		x1 = tracker.getStartPos().x;
		y1 = tracker.getStartPos().y;

		x2 = tracker.getLastTouchPos().x;
		y2 = tracker.getLastTouchPos().y;

		x3 = tracker.getCurPos().x;
		y3 = tracker.getCurPos().y;
		// The start, last and current points are mapped through transformPoint with the center,
		// angle and scale used for drawing, so they line up with the rotated panel. The extra pair
		// is mapped about the origin, so only rotation and scale apply to it.
		if (isUseFolder()) {
			copy.setStartPos(FlockerUtils.transformPoint(x1, y1,
					getHitRect().centerX(), getHitRect().centerY(),
					angle, scale, scale));

			copy.setLastTouchPos(FlockerUtils.transformPoint(x2, y2,
					getHitRect().centerX(), getHitRect().centerY(),
					angle, scale, scale));

			copy.setCurPos(FlockerUtils.transformPoint(x3, y3,
					getHitRect().centerX(), getHitRect().centerY(),
					angle, scale, scale));

			PointF pointF = FlockerUtils.transformPoint(tracker.getScale(),
					tracker.getDy(), 0, 0, angle, scale, scale);
			copy.setDx(pointF.x);
			copy.setDy(pointF.y);

		}

		// handled is set only by confirm and cancel presses below; panel hits leave it false.
		handled = false;
		if (!isEditable() && panel != null) {
			// -1 means no button was hit. Otherwise action is the button's index, used as its
			// sound id and as its buffer entry.
			int action = panel.hitTest(copy);
			if (action != -1) {
				// actionIndex 1 deletes the last entry and 2 clears all entries, both only when a
				// code is stored. Any other value enters the button's index as a digit.
				if (panel.getButtons()[action].actionIndex == 1) {
					if (!passwordEmpty) {
						playClickSound(action);
						if (inputCount > 0) {
							panel.updateTipNormal(inputCount - 1);

							// Deletes from the last comma to the end, so "3,7,1" loses ",1". With
							// no comma, position 0 clears the single entry.
							int pos = inputBuffer.lastIndexOf(",");
							pos = pos < 0 ? 0 : pos;
							inputBuffer = inputBuffer.delete(pos,
									inputBuffer.length());
							inputCount--;
						}
					}
				} else if (panel.getButtons()[action].actionIndex == 2) {
					if (!passwordEmpty) {
						playClickSound(action);
						resetInput(false);
					}
				} else {

					playClickSound(action);

					// Digits beyond targetLength are ignored, but the mode checks below still run.
					if (inputCount < targetLength) {
						panel.updateTipInput(inputCount);
						inputCount++;
						// A comma is added only between entries, so the buffer has no leading
						// comma.
						if (inputBuffer.length() != 0) {
							inputBuffer.append(",").append(action);
						} else {
							inputBuffer.append(action);
						}
						refreshNumbers();
						if (inputCount >= targetLength && !passwordEmpty) {
							// On a full entry, the stored string is searched in the buffer. A miss
							// resets input, plays the panel's fail animation and, if sound is
							// enabled, the fail sound.
							boolean right = inputBuffer.indexOf(password) != -1;
							if (!right) {
								resetInput(false);
								panel.playFail();
								if (FlockerPreferences.isSoundEnabled()
										&& failSound != null) {
									failSound.start();
								}
							}
						}
					}
					// In setup, the state tracks whether the minimum is reached, and reaching the
					// script maximum takes the entry as the first code without a confirm. With min
					// 4 and max 6, three entries give 2, the fourth gives 7, and the sixth gives
					// 3.
					if (passwordEmpty) {
						switch (state) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 7:
						case 8:
						case 9:
						case 10:
							if (inputCount >= passWordMinLength) {
								setState((byte) 7);
							} else {
								setState((byte) 2);
							}
							if (passWordLength == inputBuffer.toString().split(
									",").length) {
								setState((byte) 3);
								password = inputBuffer.toString();
								resetInput(false);
							}
							break;
						// Re-entry: once it has as many parts as the first code, an exact match is
						// saved through SceneCodeSettings and starts the hide animation. A
						// mismatch returns to state 4, restores the full target length and hides
						// the panel tips.
						case 4:
						case 5:
							if (password.split(",").length == inputBuffer
									.toString().split(",").length) {
								String inputPassWord = inputBuffer.toString();
								if (password.equals(inputPassWord)) {
									SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(
											FLockerApp.appContext);
									SceneCodeSettings
											.setSceneCodeGuideFor(
													password,
													getGroup(),
													DiySceneDao
															.getSelectedCode(FLockerApp.appContext));
									sceneCodeSettings.close();
									setState((byte) 6);
									resetInput(false);
								} else {
									setState((byte) 4);
									resetInput(true);
									panel.setHideTips(true);
								}
							}
							break;
						}
					} else {
						// A wrong full entry has just cleared the buffer, so only a matching entry
						// reaches onUnlockStart and the success animation.
						boolean complete = inputBuffer.indexOf(password) != -1;
						if (complete) {
							onUnlockStart();
							panel.playSuccess();
						}
					}
				}
			}
		}
		/*
		 * 处理确认、取消区域点击
		 */
		if (!isEditable() && passwordEmpty) {
			// The two switches run in order, so the second sees any state the first set. A confirm
			// press moves 7 to 8, and 8 is not in the cancel list.
			switch (state) {
			case 7:
			case 8:
				if (confirmRect != null
						&& confirmRect.contains(tracker.getStartPos().x,
								tracker.getStartPos().y)) {
					// A release (tracker disabled, not dragging) from state 8 takes the entry as
					// the first code, and dragging off returns to 7. A plain press arms confirm
					// and fixes targetLength to the entries so far, so 4 entries confirmed under a
					// maximum of 6 expect 4 on re-entry.
					if (tracker.isDisabled() && !tracker.isDragging()) {
						if (state == 8) {
							setState((byte) 3);
							password = inputBuffer.toString();
							resetInput(false);
							panel.setHideTips(false);
						}
					} else if (tracker.isDragging()) {
						if (state == 8) {
							setState((byte) 7);
						}
					} else {
						handled = true;
						setState((byte) 8);
						targetLength = inputCount;
						panel.buildTipsSimple(targetLength, getFolder(), getObjType());
					}
				}
				break;
			}
			switch (state) {
			case 2:
			case 7:
			case 9:
			case 10:
				if (cancelRect != null
						&& cancelRect.contains(tracker.getStartPos().x,
								tracker.getStartPos().y)) {
					// Cancel works the same way: a press picks 9 if the minimum is reached, else
					// 10. Dragging off returns to 7 or 2. A release from 9 or 10 clears input,
					// restores the full target length and goes back to first entry.
					if (tracker.isDisabled() && !tracker.isDragging()) {
						if (state == 9 || state == 10) {
							resetInput(true);
							panel.setHideTips(true);
							setState((byte) 2);
						}
					} else if (tracker.isDragging()) {
						if (state == 9) {
							setState((byte) 7);
						} else if (state == 10) {
							setState((byte) 2);
						}
					} else {
						handled = true;
						if (inputCount >= passWordMinLength) {
							setState((byte) 9);
						} else {
							setState((byte) 10);
						}
					}
				}
				break;
			}
		}
		return handled ? true : handled;
	}

	@Override
	protected final void onReset() {
		// Clears entries but keeps any targetLength fixed by a confirm press.
		resetInput(false);
	}

	public final void restartRound() {

		String selectedCode = DiySceneDao.getSelectedCode(FLockerApp.appContext);
		LockSettings settings = new LockSettings();
		String levelName = settings.getExtraText();
		if (TextUtils.isEmpty(levelName)) {
			levelName = getBinFile();
		}
		// Reloads the panel scene as onLoad does, but with mode byte 1 instead of 0.
		panel.loadScene(levelName, getFolder(), getObjType(), selectedCode, false,
				(byte) 1);
		settings.close();
	}

	@Override
	public final void setActive(boolean active) {
	}

	@Override
	public final void updateHitRect() {

	}

	@Override
	public final void setEditable(boolean editable) {
		super.setEditable(editable);
		// Entering edit mode restarts the setup display from state 0 with the panel tips visible.
		// tipSprite, unlockBean and panel are used without checks, so onLoad must have run.
		if (isEditable()) {
			resetInput(false);
			tipSprite.setAction(unlockBean.getTipShowAction());
			setState((byte) 0);
			panel.setHideTips(false);

			panel.clearTipCount();
			panel.buildTipsSimple(targetLength, getFolder(), getObjType());
		}
	}

	@Override
	public final void onShow() {
		super.onShow();
		// In setup mode, each show restarts the tip from its show animation with the panel tips
		// hidden. setEditable(false) then leaves edit mode without the reset that entering it
		// performs.
		if (passwordEmpty) {
			tipSprite.setAction(unlockBean.getTipShowAction());
			setState((byte) 0);
			panel.setHideTips(true);
		}
		setEditable(false);
	}

	@Override
	public final void onTransformChanged() {
		super.onTransformChanged();
		// The panel is null before onLoad, so offsets are forwarded only once it exists.
		if (panel != null) {
			panel.setOffsetX(getOffsetX());
			panel.setOffsetY(getOffsetY());
		}
	}

	@Override
	public final void onLoadStart() {
		super.onLoadStart();
		// Only the fail sound is reloaded at load start.
		if (failSound != null) {
			failSound.reload();
		}
	}

	@Override
	public final void releaseAll() {
		// Everything is released inside one try, so an exception stops the remaining releases and
		// is only printed.
		try {
			super.releaseAll();
			if (tipSprite != null) {
				tipSprite.release();
				tipSprite = null;
			}
			confirmRect = null;
			cancelRect = null;

			if (countOnes != null) {
				countOnes.release();
				countOnes = null;
			}
			if (countTens != null) {
				countTens.release();
				countTens = null;
			}

			if (slashSprite != null) {
				slashSprite.release();
				slashSprite = null;
			}

			if (maxOnes != null) {
				maxOnes.release();
				maxOnes = null;
			}

			if (maxTens != null) {
				maxTens.release();
				maxTens = null;
			}

			numberPaint = null;

			if (matrix != null) {
				matrix.setIdentity();
				matrix = null;
			}

			if (failSound != null) {
				failSound.destroy();
				failSound = null;
			}
			inputBuffer = null;
			password = null;

			if (clickSounds != null) {
				clickSounds.release();
				clickSounds = null;
			}
			if (unlockBean != null) {
				unlockBean.onDestroy();
				unlockBean = null;
			}
			// Each resource sprite is released before the array is dropped.
			if (resourceClicks != null && resourceClicks.length > 0) {
				for (ResourceClick resClick : resourceClicks) {
					if (resClick.sprite != null) {
						resClick.sprite.release();
						resClick.sprite = null;
					}
				}
				resourceClicks = null;
			}

			if (panel != null) {
				panel.release();
				panel = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
