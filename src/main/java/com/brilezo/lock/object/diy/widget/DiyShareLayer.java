/*
 * Draws and drives an upload progress panel for the scene held in GlobalParam.diyRms. layout()
 * scales every dimension, loads the textures, registers a DiyShareListener with
 * SceneDownloadManager and sets the starting percentage from the manager. That listener calls back
 * into setProgress, so draw() shows the current percentage and a bar clipped to it. A tap on the
 * left button alternates between completeDownload and startDownload; a tap on the right button
 * dismisses the panel and calls failDownload. release() unregisters the listener and frees every
 * texture and label that layout created.
 */
package com.brilezo.lock.object.diy.widget;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.object.callback.ShareCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.diydown.SceneDownloadManager;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.util.AppUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * 自定义模版 分享界面class.
 * 
 */
public final class DiyShareLayer extends AnimatedWidget {
    /**
     * These sizes start in unscaled units; layout() multiplies each one by getScale() in place, so
     * they hold screen units only after layout has run.
     */
    private float textSize = 18.0f;
    private float labelSize = 15.0f;

    private float buttonWidth = 25;
    private float buttonHeight = 25;
    /**
     * Scratch value, recomputed in draw before each scaled texture is drawn.
     */
    private float buttonScale;
    private float leftMargin = 40;
    private float topOffset = 54;
    private float percentOffsetY = 41;
    private float progressX = 90;
    private float progressTop = 68;
    private float progressWidth = 300;
    private float progressHeight = 6;
    private float warningX = 182;
    private float warningY = 99;
    private float warningWidth = 20;
    private float labelHeight = 20;
    private float labelGap = 8;
    private TextLabel progressLabel;
    private Sprite startImage;
    private Sprite stopImage;
    private Sprite cancelImage;
    private Sprite warningImage;

    /**
     * Both button rects are stored without the animation offset; draw adds offsetY and isTouched
     * subtracts it from the touch point, so the two stay aligned while the widget moves.
     */
    private RectF startButtonRect;
    private RectF cancelButtonRect;

    /**
     * Percentage from 0 to 100; draw uses it as the fraction of the bar width to reveal.
     */
    private int progress;
    private TextLabel percentText;
    private Paint textPaint;
    private Paint labelPaint;
    private NinePatchTexture progressBgImage;
    private RectF progressRect;
    private NinePatchTexture progressImage;
    /**
     * Starts true, so the stop icon shows first; each tap on the left button flips it.
     */
    private boolean sharing = true;

    /** 分享进度监听 */
    private ShareCallback listener2 = new DiyShareListener(this);

    /**
     * Passes a fixed 130F and the given top to AnimatedWidget along with the element callback.
     */
    public DiyShareLayer(float top, ObjectCallback listener) {
        super(130F, top, listener);
    }

    /**
     * 设置分享进度条
     */
    void setProgress(int progress) {
        // A new TextLabel is built on every call, and the old one is released first so its
        // resources are not leaked; for example, progress 42 becomes the text "42%" drawn with
        // textPaint.
        try {
            this.progress = progress;
            if (percentText != null) {
                percentText.release();
                percentText = null;
            }

            percentText = new TextLabel();
            percentText.setText(progress + "%", textPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected final void layout() {
        try {
            super.layout();

            // Each dimension is scaled once here; with a scale of 2, buttonWidth 25 becomes 50 and
            // progressWidth 300 becomes 600.
            textSize = textSize * getScale();
            labelSize = labelSize * getScale();
            buttonWidth = buttonWidth * getScale();
            buttonHeight = buttonHeight * getScale();
            leftMargin = leftMargin * getScale();
            topOffset = topOffset * getScale();
            percentOffsetY = percentOffsetY * getScale();
            warningX = warningX * getScale();
            warningY = warningY * getScale();
            labelHeight = labelHeight * getScale();
            warningWidth = warningWidth * getScale();
            labelGap = labelGap * getScale();
            progressX = progressX * getScale();
            progressTop = progressTop * getScale();
            progressWidth = progressWidth * getScale();
            progressHeight = progressHeight * getScale();

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);

            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setTextSize(labelSize);
            labelPaint.setColor(Color.WHITE);
            // Textures and labels created here are owned by this widget and freed in release().
            startImage = TextureLoader.loadTexture("IMAGES/diy_share_start.png");
            stopImage = TextureLoader.loadTexture("IMAGES/diy_share_stop.png");
            cancelImage = TextureLoader.loadTexture("IMAGES/diy_share_cancel.png");
            progressBgImage = TextureLoader.loadNinePatch("diy_upload_process_bg_line",
                    R.drawable.diy_upload_process_bg_line);
            progressImage = TextureLoader.loadNinePatch("diy_upload_process_line",
                    R.drawable.diy_upload_process_line);
            warningImage = TextureLoader.loadTexture("IMAGES/diy_upload_warring.png");
            progressLabel = new TextLabel();
            progressLabel.setText(FLockerApp.appContext
                    .getString(R.string.diy_wifi_warning), labelPaint);

            // The start button sits leftMargin from the left edge and topOffset below bounds.top,
            // with a size of buttonWidth by buttonHeight.
            float left = leftMargin;
            float top = bounds.top + topOffset;
            float right = left + buttonWidth;
            float bottom = top + buttonHeight;
            startButtonRect = new RectF(left, top, right, bottom);

            // The cancel button mirrors it from the right edge of GlobalParam.minScreenSize; for
            // example, a width of 720 at scale 1 gives a left edge of 720 - 40 - 25 = 655, with
            // the same top and bottom as the start button.
            left = GlobalParam.minScreenSize - leftMargin - buttonWidth;
            right = left + buttonWidth;
            cancelButtonRect = new RectF(left, top, right, bottom);

            // The bar rect begins at progressX, sits progressTop below bounds.top, and spans
            // progressWidth by progressHeight.
            left = progressX;
            top = bounds.top + progressTop;
            right = left + progressWidth;
            bottom = top + progressHeight;

            progressRect = new RectF(left, top, right, bottom);

            // 监听分享进度
            SceneDownloadManager.setListener(listener2);

            // Seeds the percentage with the manager's current progress for this scene's code, and
            // builds percentText now that textPaint exists.
            setProgress(SceneDownloadManager.getProgress(GlobalParam.diyRms
                    .getCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        try {
            super.draw(gl, canvas);

            if ((bounds != null) && (percentText != null)) {
                // The percentage text is centred horizontally on the widget and follows the
                // animation offset.
                percentText.draw(gl, canvas, bounds.centerX(),
                        bounds.top + percentOffsetY + offsetY, 17);
            }

            if ((startButtonRect != null) && (startImage != null)
                    && (stopImage != null)) {
                buttonScale = buttonWidth / startImage.getWidth();
                // The icon shows stop while sharing is true and start otherwise; the scale is
                // buttonWidth divided by the texture width and applies to both axes, so a
                // 100-pixel texture at width 50 draws at 0.5.
                canvas.drawTextureScaled(gl, sharing ? stopImage : startImage,
                        startButtonRect.left,
                        startButtonRect.top + offsetY, buttonScale, buttonScale);

            }

            if ((cancelButtonRect != null) && (cancelImage != null)) {
                buttonScale = buttonWidth / startImage.getWidth();
                canvas.drawTextureScaled(gl, cancelImage, cancelButtonRect.left,
                        cancelButtonRect.top + offsetY, buttonScale,
                        buttonScale);
            }

            if ((progressRect != null) && (progressBgImage != null)
                    && (progressImage != null)) {
                // The full-width background is drawn first, then a scissor limits the foreground
                // to width / 100 * progress; for example, a width of 300 at 42% reveals 126
                // pixels.
                canvas.drawTexture(gl, progressBgImage, progressRect.left,
                        progressRect.top + offsetY, progressRect.width(),
                        progressRect.height());
                canvas.clipRect(gl, progressRect.left,
                        progressRect.top + offsetY, progressRect.width()
                                / 100.0F * progress, progressRect.height());
                canvas.drawTexture(gl, progressImage, progressRect.left,
                        progressRect.top + offsetY, progressRect.width(),
                        progressRect.height());
                // The scissor is turned off again so drawing after this bar is not clipped.
                GlCanvas.disableScissor(gl);
            }

            // Connectivity is checked on every frame, so the warning icon and label appear or
            // vanish as Wi-Fi changes.
            if (!AppUtils.isWifiConnected(FLockerApp.appContext) && (warningImage != null)) {

                buttonScale = warningWidth / warningImage.getWidth();
                canvas.drawTextureScaled(gl, warningImage, warningX, warningY
                        + bounds.top + offsetY, buttonScale, buttonScale);
                if (progressLabel != null) {
                    // The label starts labelGap to the right of the warning icon and sits half a
                    // labelHeight below the icon's top.
                    progressLabel.draw(gl, canvas, warningX + warningWidth + labelGap,
                            warningY + bounds.top + offsetY + labelHeight / 2F,
                            6);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isTouched(final TouchTracker tracker) {
        try {
            // Touches the base widget rejects return false, and the button checks are skipped.
            if (!super.isTouched(tracker)) {
                return false;
            }

            // 测试分享/停止分享 按钮是否点击
            if ((startButtonRect != null)
                    && startButtonRect.contains(tracker.getStartPos().x,
                            tracker.getStartPos().y - offsetY)) {

                // 如果没在拖动，说明是点击
                if (tracker.isDisabled() && !tracker.isDragging()) {
                    // While sharing, a tap calls completeDownload for this scene's code and name;
                    // otherwise it calls startDownload with the whole diyRms. The flag then flips
                    // in either case.
                    if (sharing) {
                        // 停止分享
                        SceneDownloadManager.completeDownload(
                                GlobalParam.diyRms.getCode(),
                                GlobalParam.diyRms.getSceneName());
                    } else {
                        // 开始分享
                        SceneDownloadManager.startDownload(GlobalParam.diyRms);
                    }

                    sharing = !sharing;

                }
            } else if ((cancelButtonRect != null)
                    && cancelButtonRect.contains(tracker.getStartPos().x,
                            tracker.getStartPos().y - offsetY)) {
                // 如果没在拖动，说明是点击
                if (tracker.isDisabled() && !tracker.isDragging()) {
                    // The panel is dismissed before the manager is told of the failure for this
                    // scene.
                    dismiss();
                    SceneDownloadManager.failDownload(
                            GlobalParam.diyRms.getCode(),
                            GlobalParam.diyRms.getSceneName());
                }

            }
            // Any touch the base accepts is consumed, even when it lands on neither button.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return false;
    }

    @Override
    public final void release() {

        // Every field is nulled after being released, so the null checks in draw and isTouched
        // skip it afterwards.
        super.release();
        startButtonRect = null;
        cancelButtonRect = null;
        listener2 = null;

        // Clears the registration made in layout(), so manager callbacks no longer reach this
        // panel.
        SceneDownloadManager.setListener(null);

        textPaint = null;
        labelPaint = null;

        if (percentText != null) {
            percentText.release();
            percentText = null;
        }

        if (startImage != null) {
            startImage.release();
            startImage = null;
        }

        if (stopImage != null) {
            stopImage.release();
            stopImage = null;
        }

        if (cancelImage != null) {
            cancelImage.release();
            cancelImage = null;
        }

        if (progressBgImage != null) {
            progressBgImage.release();
            progressBgImage = null;
        }

        if (progressImage != null) {
            progressImage.release();
            progressImage = null;
        }

        if (warningImage != null) {
            warningImage.release();
            warningImage = null;
        }

        if (progressLabel != null) {
            progressLabel.release();
            progressLabel = null;
        }

    }

}
