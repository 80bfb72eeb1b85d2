/*
 * A share panel that sits hidden just below the visible area and slides up over five frames when a
 * mostly vertical swipe starts near the bottom edge, showing a random text plus share and cancel
 * buttons. While open, touches go to the buttons and the back key slides it back down. Once it is
 * down again after the share button, the next frame captures the screen and opens sharing through
 * FlockerFunction or an overlay chosen by the scene code type.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brilezo.lock.blur.ViewPictureUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ShareElementBin;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class ShareElement extends LockElement {
	// bgColor
	private int bgColor;
	/**
	 * Panel height in pixels; the open panel's top rests bgHeight above usableHeight +
	 * navBarHeight.
	 */
	float bgHeight;

	// text
	private int textColor;
	private int textAnchor;
	private float textSize;
	private float textX;
	private float textY;
	private float textWidth;
	private String[] texts;
	private String selectedText;
	private Paint textPaint;
	private com.taltenia.text.TextLabel textSprite;

	// btn
	private ShareButton shareButton;
	private ShareButton cancelButton;

	private boolean pressed;
	/**
	 * True while the panel is open or sliding open; touches then go to the buttons.
	 */
	private boolean dragging;

	/**
	 * Full-width strip bgHeight / 2 tall at the bottom edge, where a swipe must start.
	 */
	private RectF hitRect;
	/**
	 * Pixels added to the top per frame; negative while opening, positive while closing.
	 */
	private float slideStep;
	/**
	 * Frames of slide left; onDraw moves the panel once per frame until this reaches 0.
	 */
	private byte slideFrames;
	/**
	 * Set when the share button closes the panel; onDraw clears it when it captures.
	 */
	boolean pendingShare;

	public ShareElement(String name) {
		super(name);
	}

	/**
	 * Both button types close the panel; only type 0, the one set on shareButton, also queues the
	 * capture.
	 */
	static void slideOutForButton(ShareElement shareElement, int buttonType) {
		shareElement.startSlideOut();
		if (buttonType == 0) {
			shareElement.pendingShare = true;
		}
	}

	/**
	 * Splits the distance from the current top to the bottom edge into five steps. Example: bottom
	 * edge 1920 and top 1520 give a step of 80, reaching 1920 after five frames.
	 */
	final void startSlideOut() {
		dragging = false;
		slideFrames = 5;
		slideStep = (GlobalParam.usableHeight + GlobalParam.navBarHeight - getTop()) / slideFrames;
	}

	@Override
	public final void onBundle(Bundle bundle) {
		super.onBundle(bundle);
	}

	@Override
	public final void onLoad(GL10 gl) {
		float y = 0.0f;
		super.onLoad(gl);
		try {
			ShareElementBin mBean = loadBin(ShareElementBin.class);
			if (mBean != null) {
				if (mBean != null) {
					setDepth(mBean.getLayer());
					setLayer(mBean.getObjId());
					setCanMove(mBean.isCanMove());
					setCanTouch(mBean.isCanTouch());
					setName(mBean.getTypeName());
					setObjType(mBean.getObjType());
					setTopDown(mBean.isTopDown());
					if (!isTopDown()) {
						// Unless the element is top-down, loaded y is measured from a baseline
						// longSide * density above the bottom edge.
						y = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * getDensity();
					}

					setOffsetX(mBean.getX() * getDensity());
					setOffsetY(y + mBean.getY() * getDensity());
					setAnchor(mBean.getAnchor());
					setEditable(mBean.isEdit());
					setNotEditShow(mBean.isNotEditShow());

					setSpriteComponent(false);
					clearAppComponent();
					setLastX(getOffsetX());
					setLastY(getOffsetY());
					setWasMovable(isCanMove());
				}
				bgColor = mBean.getmBgColor();
				bgHeight = mBean.getmBgHeight() * getDensity();
				textColor = mBean.getmTxtColor();
				textAnchor = mBean.getmTxtAnchor();
				textSize = mBean.getmTxtSize() * getDensity();
				textX = mBean.getmTxtX() * getDensity();
				textY = mBean.getmTxtY() * getDensity();
				textWidth = mBean.getmTxtWidth() * getDensity();
				texts = mBean.getmTxt();

				shareButton = new ShareButton(this, (byte) 0);
				// Screens with minScreenSize up to 480 use the first image file of each pair,
				// larger ones the second.
				shareButton.imageFile = GlobalParam.minScreenSize <= 480 ? mBean.getmBtnShareFiles()[0]
						: mBean.getmBtnShareFiles()[1];
				shareButton.x = mBean.getmBtnShareX() * getDensity();
				shareButton.y = mBean.getmBtnShareY() * getDensity();
				shareButton.width = mBean.getmBtnShareWidth() * getDensity();
				shareButton.height = mBean.getmBtnShareHeight() * getDensity();
				shareButton.anchor = mBean.getmBtnShareAnchor();
				shareButton.buttonType = 0;

				cancelButton = new ShareButton(this, (byte) 0);
				cancelButton.imageFile = GlobalParam.minScreenSize <= 480 ? mBean.getmBtnCanceFiles()[0]
						: mBean.getmBtnCanceFiles()[1];
				cancelButton.x = mBean.getmBtnCanceX() * getDensity();
				cancelButton.y = mBean.getmBtnCanceY() * getDensity();
				cancelButton.width = mBean.getmBtnCanceWidth() * getDensity();
				cancelButton.height = mBean.getmBtnCanceHeight() * getDensity();
				cancelButton.anchor = mBean.getmBtnCanceAnchor();
				cancelButton.buttonType = 1;

				// Example: bgHeight 400 and a bottom edge at 1920 give a hit strip from y 1720 to
				// 1920.
				hitRect = new RectF(0.0f, GlobalParam.usableHeight + GlobalParam.navBarHeight - bgHeight / 2.0f,
						GlobalParam.minScreenSize, GlobalParam.usableHeight + GlobalParam.navBarHeight);

				shareButton.texture = loadSimpleTexture(shareButton.imageFile);
				cancelButton.texture = loadSimpleTexture(cancelButton.imageFile);

				if (texts != null) {
					textSprite = new com.taltenia.text.TextLabel();
					textPaint = new Paint();
					textPaint.setAntiAlias(true);
					textPaint.setColor(textColor);
					textPaint.setTextSize(textSize);
					// OR-ing in bit 0 leaves the value unchanged only if bit 0 is already set, so
					// anchor 3 centres and anchor 2 aligns left.
					if ((textAnchor | 1) == textAnchor) {
						textPaint.setTextAlign(Paint.Align.CENTER);
					} else {
						textPaint.setTextAlign(Paint.Align.LEFT);
					}
				}
				// The panel starts with its top on the bottom edge, so onDraw draws nothing until
				// it slides up.
				setTop(GlobalParam.usableHeight + GlobalParam.navBarHeight);
				setLeft(0.0f);
				mBean.onDestroy();
			}
		} catch (Exception e) {
			FileLogger.logError("loadRootBin failed,type:" + getObjType());
			FileLogger.logError("loadRootBin failed,name:" + getName());
			FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
			FileLogger.logError("loadRootBin failed to runLoad MEleShare");
			FileLogger.error(e);
		}
	}

	@Override
	public final void onDraw(GL10 g10, GlCanvas glCanvas) {
		if (!isReady()) {
			float newY = getTop();
			// Drawn only while the top is above the bottom edge; the top moves after drawing, so
			// each step shows on the next frame.
			if (newY < GlobalParam.usableHeight + GlobalParam.navBarHeight) {
				glCanvas.fillRect(g10, 0.0f, GlobalParam.minScreenSize, newY, newY + bgHeight, bgColor);

				if (textSprite != null) {
					textSprite.draw(g10, glCanvas, textX, newY + textY, textAnchor);
				}

				if (shareButton != null) {
					shareButton.draw(g10, glCanvas, newY);
				}
				if (cancelButton != null) {
					cancelButton.draw(g10, glCanvas, newY);
				}
			} else if (pendingShare && slideFrames == 0) {
				pendingShare = false;
				String captureFile = ViewPictureUtils.captureSharePic(g10);
				if (captureFile != null) {
					String str = selectedText;
					SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
					int codeType = SceneCodeSettings.getCodeType();
					sceneCodeSettings.close();
					if (codeType == 0) {
						FlockerFunction.openShareSceneImage(FLockerApp.appContext, GlobalParam.pageCount, str,
								captureFile);
					} else {
						Intent intent = new Intent();
						intent.putExtra("openShareDiyElement", true);
						intent.putExtra("context", str);
						intent.putExtra("path", captureFile);
						LockViewController.getInstance().showOverlay(codeType, intent);
					}
				}
			}
			if (slideFrames > 0) {
				slideFrames--;
				setTop(newY + slideStep);
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Key code 4 is the back key; it closes an open panel, but the result still comes from
		// super.
		if (dragging && keyCode == 4) {
			startSlideOut();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public final boolean onTouch(TouchTracker trackBall) {
		boolean isDragging = pressed;
		if (!isReady()) {
			if (!dragging) {
				if (trackBall.isMoveLocked()) {
					// The press must begin inside hitRect. It is checked when the move locks.
					pressed = hitRect.contains(trackBall.getStartPos().x, trackBall.getStartPos().y);
				} else if (trackBall.isPressed()) {
					// Opening needs a horizontal drift under 10 density units and vertical travel
					// over 50 size units. From the hidden position the step is −bgHeight / 5, for
					// example −80 for a 400 pixel panel.
					if (pressed && Math.abs(trackBall.getDeltaX()) < 10.0f * getDensity()
							&& Math.abs(trackBall.getDeltaY()) > 50.0f * getSizeUnit()) {
						dragging = true;
						slideFrames = 5;
						slideStep = (GlobalParam.usableHeight + GlobalParam.navBarHeight - bgHeight - getTop())
								/ slideFrames;
						if (texts != null && texts.length > 0) {
							if (texts.length == 1) {
								selectedText = texts[0];
							} else {
								// A single text is used directly; otherwise PackageUtils.randomInt
								// picks an index over the array length.
								selectedText = texts[PackageUtils.randomInt(texts.length)];
							}
							textSprite.setWrappedText(selectedText, textPaint, textWidth);
						}
					}
				} else if (trackBall.isDisabled() && pressed) {
					pressed = false;
					isDragging = true;
					return isDragging;
				}
			} else if (shareButton != null && cancelButton != null) {
				// The cancel button is asked only when the share button did not take the touch.
				isDragging = shareButton.onTouch(trackBall) || cancelButton.onTouch(trackBall);
				return isDragging;
			}
		}
		isDragging = pressed;
		return isDragging;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		return super.onKeyUp(keyCode, keyEvent);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public final void onShow() {
		dragging = false;
		setTop(GlobalParam.usableHeight + GlobalParam.navBarHeight);
	}

	@Override
	public final void onPostDraw() {
		super.onPostDraw();
	}

	@Override
	public final void releaseAll() {
		super.releaseAll();
		if (shareButton != null) {
			shareButton.release();
			shareButton = null;
		}
		if (cancelButton != null) {
			cancelButton.release();
			cancelButton = null;
		}
		if (textSprite != null) {
			textSprite.release();
			textSprite = null;
		}
		textPaint = null;
		texts = null;
	}

}
