/*
 * Slide-down panel with a title and two nine-patch buttons for the DIY scene held in
 * GlobalParam.diyRms. layout scales every size by the widget scale and places both buttons in the
 * panel's unshifted frame. draw and isTouched then add or subtract offsetY, so the buttons move
 * with the slide. Tapping either button starts the panel hiding. Only when the network is
 * connected and storage is available does it also call SceneDownloadManager and send an event
 * through the listener.
 */
package com.brilezo.lock.object.diy.widget;

import android.graphics.Paint;
import android.graphics.RectF;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.diydown.SceneDownloadManager;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.util.AppUtils;

import javax.microedition.khronos.opengles.GL10;

public final class ShareButtonWidget extends AnimatedWidget {
    /**
     * Unscaled units, replaced by scaled values in layout, so a second layout call would scale
     * them twice.
     */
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
    private TextLabel uploadText;
    private TextLabel cancelText;

    private RectF leftButtonBounds;
    private RectF rightButtonBounds;

    public ShareButtonWidget(final float scale, final ObjectCallback listener) {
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

        titlePaint = new Paint();
        titlePaint.setColor(0xFFFFFFFF);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(textSize);
        titleText = new TextLabel();
        titleText.setText(FLockerApp.appContext.getString(R.string.diy_upload_exist),
                titlePaint);

        buttonPaint = new Paint();
        buttonPaint = new Paint();
        buttonPaint.setColor(0xFFFFFFFF);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setTextSize(buttonTextSize);

        uploadText = new TextLabel();
        uploadText.setText(FLockerApp.appContext.getString(R.string.diy_upload_new),
                buttonPaint);
        cancelText = new TextLabel();
        cancelText.setText(FLockerApp.appContext.getString(R.string.diy_upload_continue),
                buttonPaint);

        // Left button spans buttonInset to buttonInset+buttonWidth, starting buttonTop below the
        // panel top; at scale 1 that is x 62..196 and y -52..-18 at rest, landing at 78..112 once
        // offsetY reaches 130.
        leftButtonBounds = new RectF(buttonInset, bounds.top
                + buttonTop, buttonInset + buttonWidth, bounds.top
                + buttonTop + buttonHeight);
        // Mirror of the left button against the right screen edge; with minScreenSize 480 and
        // scale 1 it spans x 284..418.
        rightButtonBounds = new RectF(GlobalParam.minScreenSize - buttonInset - buttonWidth,
                bounds.top + buttonTop,
                GlobalParam.minScreenSize - buttonInset - buttonWidth + buttonWidth,
                bounds.top + buttonTop + buttonHeight);

        // Both buttons share this one texture, each drawn at its own button size.
        buttonImage = TextureLoader
                .loadNinePatch("diy_upload_button_green", R.drawable.diy_upload_button_green);
    }

    @Override
    public final void draw(final GL10 gl, final GlCanvas glCanvas) {
        super.draw(gl, glCanvas);
        if (bounds != null && titleText != null) {
            // The title anchor sits titleSize below the panel's current top, at the panel's centre
            // x.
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
    }

    /**
     * Checks network connectivity, then storage availability, shows a toast for whichever fails
     * first, and returns true only when both pass.
     */
    private static boolean checkNetworkAndLogin() {
        if (AppUtils.isNetworkConnected(FLockerApp.appContext)) {
            if (FlockerUtils.isStorageAvailable()) {
                return true;
            } else {
                DialogHelper.showToast(FLockerApp.appContext,
                        FLockerApp.appContext.getString(R.string.diy_wallpaper_sd_not_ready));
            }
        } else {
            DialogHelper.showToast(FLockerApp.appContext,
                    FLockerApp.appContext.getString(R.string.notconn));
        }
        return false;
    }

    @Override
    public final boolean isTouched(TouchTracker touchTracker) {
        boolean isTouched = false;
        // Any touch that starts inside the panel is claimed, even one between the buttons, so
        // WidgetPanel does not dismiss the panel for it.
        if (super.isTouched(touchTracker)) {
            if (leftButtonBounds != null
                    && leftButtonBounds.contains(touchTracker.getStartPos().x, touchTracker
                            .getStartPos().y
                            - offsetY)) {
                // Acts only when the tracker reports isDisabled and no drag, so a drag that starts
                // on a button does nothing.
                if (touchTracker.isDisabled() && !touchTracker.isDragging()) {
                    // The panel hides whether or not the checks pass; on failure only a toast is
                    // shown.
                    setState((byte) 3);
                    if (checkNetworkAndLogin()) {
                        // Left button finishes the download for the current scene code and name,
                        // then reports event 1.
                        SceneDownloadManager.completeDownload(GlobalParam.diyRms.getCode(),
                                GlobalParam.diyRms.getSceneName());
                        sendEvent((byte) 1);
                    }
                }
            } else if (rightButtonBounds != null
                    && rightButtonBounds.contains(touchTracker.getStartPos().x, touchTracker
                            .getStartPos().y
                            - offsetY)) {
                if (touchTracker.isDisabled() && !touchTracker.isDragging()) {
                    setState((byte) 3);
                    if (checkNetworkAndLogin()) {
                        // Right button reports event 2 before asking SceneDownloadManager to check
                        // and download the current scene.
                        sendEvent((byte) 2);
                        SceneDownloadManager.checkAndDownload(GlobalParam.diyRms);
                    }
                }
            }
            isTouched = true;
        }
        return isTouched;
    }

    @Override
    public final void release() {
        // super nulls bounds, so later draw and touch calls skip the panel; the button bounds are
        // nulled too, so draw skips the buttons.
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
    }
}
