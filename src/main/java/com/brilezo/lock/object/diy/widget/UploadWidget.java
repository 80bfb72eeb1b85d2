/*
 * Slide-down share panel with a tick image, a title and one or two buttons, depending on whether
 * AccountPrefs holds a user id when layout runs. Pressing a button hides the panel. When the
 * screen should be captured it sets uploading, so onFinished parks the widget in state 4 instead
 * of 0. The next draw in state 4 captures the frame through ViewPictureUtils, opens sharing for
 * the image and clears uploading; the following animate then moves to 0 so WidgetPanel releases
 * it. The other path asks SceneDownloadManager to check and download the scene and forwards its
 * result as an event.
 */
package com.brilezo.lock.object.diy.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.brilezo.lock.blur.ViewPictureUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.diydown.SceneDownloadManager;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class UploadWidget extends AnimatedWidget {
    /**
     * Tick image position and target size, in unscaled units until layout scales them.
     */
    private float qrX = 145;
    private float qrY = 23;
    private float qrSize = 27;
    /**
     * Recomputed on each draw from qrSize and the texture's own width.
     */
    private float qrScale;
    private float qrSizeLimit = 27;

    private float titleSize = 36;
    private float textSize = 18;
    private float buttonTextSize = 18;
    private float buttonTop = 78;
    private float buttonInset = 62;
    private float buttonWidth = 134;
    private float buttonHeight = 34;

    private Paint titlePaint;
    private Paint buttonPaint;

    private TextLabel titleText;

    private NinePatchTexture buttonImage;
    private Sprite qrImage;
    private TextLabel uploadText;
    private TextLabel cancelText;

    private RectF leftButtonBounds;
    private RectF rightButtonBounds;

    private boolean uploading;
    /**
     * Read once in layout; a later sign-in does not change the buttons of an existing widget.
     */
    private boolean hasUser;

    public UploadWidget(final float scale, final ObjectCallback listener) {
        super(130, scale, listener);
    }

    @Override
    protected final void layout() {
        super.layout();
        titleSize = getScale() * titleSize;
        textSize = getScale() * textSize;
        buttonTextSize = getScale() * buttonTextSize;
        buttonTop = getScale() * buttonTop;
        buttonInset = getScale() * buttonInset;
        buttonWidth = getScale() * buttonWidth;
        buttonHeight = getScale() * buttonHeight;
        qrX = getScale() * qrX;
        qrY = getScale() * qrY;
        qrSize = getScale() * qrSize;
        qrSizeLimit = getScale() * qrSizeLimit;

        titlePaint = new Paint();
        titlePaint.setColor(0xFFFFFFFF);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(textSize);
        titleText = new TextLabel();
        titleText.setText(FLockerApp.appContext.getString(R.string.diy_share_tip),
                titlePaint);

        buttonPaint = new Paint();
        buttonPaint = new Paint();
        buttonPaint.setColor(0xFFFFFFFF);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setTextSize(buttonTextSize);

        AccountPrefs prefs = new AccountPrefs(FLockerApp.appContext);
        // Any non-empty stored user id counts as a user.
        hasUser = !TextUtils.isEmpty(prefs.getUserId());
        prefs.flush();
        if (hasUser) {
            uploadText = new TextLabel();
            uploadText.setText(FLockerApp.appContext.getString(R.string.diy_share_pics_tip),
                    buttonPaint);
        }
        cancelText = new TextLabel();
        // The right button's label depends on hasUser; without a user it shows the text the left
        // button would otherwise carry.
        cancelText.setText(FLockerApp.appContext
                .getString(hasUser ? R.string.diy_share_uploade_tip
                        : R.string.diy_share_pics_tip), buttonPaint);

        // The left button only exists for a signed-in user
        if (hasUser) {
            leftButtonBounds = new RectF(buttonInset, bounds.top
                    + buttonTop, buttonInset + buttonWidth, bounds.top
                    + buttonTop + buttonHeight);
        }
        // Mirror of the left button against the right screen edge; with minScreenSize 480 and
        // scale 1 it spans x 284..418, at y 78..112 when fully slid in.
        rightButtonBounds = new RectF(GlobalParam.minScreenSize - buttonInset - buttonWidth,
                bounds.top + buttonTop,
                GlobalParam.minScreenSize - buttonInset - buttonWidth + buttonWidth,
                bounds.top + buttonTop + buttonHeight);

        buttonImage = TextureLoader
                .loadNinePatch("diy_upload_button_green", R.drawable.diy_upload_button_green);
        qrImage = TextureLoader.loadTexture("IMAGES/diy_upload_tick.png");
    }

    @Override
    public final void draw(final GL10 gl, final GlCanvas glCanvas) {
        super.draw(gl, glCanvas);
        if (bounds != null && titleText != null && qrImage != null) {
            // Uniform scale that makes the tick qrSize wide; at scale 1.5 qrSize is 40.5, so a
            // 54-pixel texture draws at 0.75.
            qrScale = qrSize / qrImage.getWidth();
            glCanvas.drawTextureScaled(gl, qrImage, qrX, bounds.top + qrY + offsetY, qrScale, qrScale);
            titleText.draw(gl, glCanvas, bounds.centerX(), bounds.top + offsetY + titleSize,
                    3);
        }
        if (leftButtonBounds != null && buttonImage != null) {
            glCanvas.drawTexture(gl, buttonImage, leftButtonBounds.left, leftButtonBounds.top
                    + offsetY, leftButtonBounds.width(), leftButtonBounds.height());
            if (uploadText != null) {
                uploadText.draw(gl, glCanvas, leftButtonBounds.centerX(), leftButtonBounds.centerY()
                        + offsetY, 3);
            }
        }
        if (rightButtonBounds != null && buttonImage != null) {
            glCanvas.drawTexture(gl, buttonImage, rightButtonBounds.left,
                    rightButtonBounds.top + offsetY, rightButtonBounds.width(),
                    rightButtonBounds.height());
            if (cancelText != null) {
                cancelText.draw(gl, glCanvas, rightButtonBounds.centerX(), rightButtonBounds.centerY()
                        + offsetY, 3);
            }
        }
        // Once the panel is hidden, capture the screen and share it
        if (uploading && state == 4) {
            // Runs inside draw because the capture takes the GL handle; in state 4 offsetY is 0,
            // so the panel sits at its rest position above y=0.
            String path = ViewPictureUtils.captureSharePic(gl);
            // A null path skips sharing, but uploading is still cleared below so the widget can
            // finish.
            if (path != null) {
                SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(
                        FLockerApp.appContext);
                int codeType = SceneCodeSettings.getCodeType();
                sceneCodeSettings.close();
                // Code type 0 shares the image directly along with GlobalParam.pageCount; other
                // values go to showOverlay with the image path.
                if (codeType == 0) {
                    FlockerFunction.openShareSceneImage(FLockerApp.appContext, GlobalParam.pageCount, "", path);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("openShareDiyElement", true);
                    intent.putExtra("context", "");
                    intent.putExtra("path", path);
                    LockViewController.getInstance().showOverlay(codeType, intent);
                }
            }
            // Cleared after one attempt so the next animate moves state 4 to 0.
            uploading = false;
        }
    }

    @Override
    public final boolean isTouched(TouchTracker touchTracker) {
        boolean isTouched = false;
        // Any touch starting inside the panel is claimed; WidgetPanel dismisses only for touches
        // outside.
        if (super.isTouched(touchTracker)) {
            // leftButtonBounds is null without a user, so then only the right button can match.
            if (leftButtonBounds != null
                    && leftButtonBounds.contains(touchTracker.getStartPos().x, touchTracker
                            .getStartPos().y
                            - offsetY)) {
                if (touchTracker.isDisabled() && !touchTracker.isDragging()) {
                    // Set before hiding so that onFinished sees it and enters state 4.
                    uploading = true;
                    setState((byte) 3);
                }
            } else if (rightButtonBounds != null
                    && rightButtonBounds.contains(touchTracker.getStartPos().x, touchTracker
                            .getStartPos().y
                            - offsetY)) {
                if (touchTracker.isDisabled() && !touchTracker.isDragging()) {
                    setState((byte) 3);
                    if (!hasUser) {
                        uploading = true;
                    } else {
                        // A result of -1 sends no event; any other byte is forwarded as the event
                        // message.
                        byte result = SceneDownloadManager.checkAndDownload(GlobalParam.diyRms);
                        if (result != -1) {
                            sendEvent(result);
                        }
                    }
                }
            }
            isTouched = true;
        }
        return isTouched;
    }

    @Override
    public final void release() {
        super.release();
        titlePaint = null;
        buttonPaint = null;
        rightButtonBounds = null;
        leftButtonBounds = null;
        if (titleText != null) {
            titleText.release();
            titleText = null;
        }
        if (uploadText != null) {
            uploadText.release();
            uploadText = null;
        }
        if (cancelText != null) {
            cancelText.release();
            cancelText = null;
        }
        if (buttonImage != null) {
            buttonImage.recycle();
            buttonImage = null;
        }
        if (qrImage != null) {
            qrImage.recycle();
            qrImage = null;
        }
    }

    @Override
    public final void animate() {
        // super runs first, so a slide-out that ends in this call has already moved to state 4 or
        // 0 through onFinished.
        super.animate();
        switch (state) {
            case 4:
                // Waits in state 4 until draw has captured and cleared uploading; moving to 0 then
                // lets WidgetPanel release the widget.
                if (!uploading) {
                    setState((byte) 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFinished() {
        // When uploading, parks the widget in state 4 so draw can capture; otherwise it goes
        // straight to idle.
        setState(!uploading ? (byte) 0 : (byte) 4);
    }
}
