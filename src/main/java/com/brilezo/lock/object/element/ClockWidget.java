/*
 * Renders an analog clock element through GL: an optional background (a static texture, or an
 * animation when its file name contains ".bin"), then hour, minute and second hands, each with an
 * optional shadow, then an optional foreground. onLoad reads a ClockQuartzBean, scales its
 * geometry by the screen density, picks normal or hdpi hand images and loads them;
 * onTransformChanged then sets the element's bounds. The hand angles come from the shared time
 * field, which onInit refreshes on a throttled schedule that onPostDraw resets. A receiver
 * registered in the constructor replaces time on clock, date and timezone changes, and releaseAll
 * unregisters it and frees every texture.
 */
package com.brilezo.lock.object.element;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.FloatMath;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.ClockQuartzBean;
import com.telmerex.lib.log.FileLogger;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class ClockWidget extends LockElement {
    private BroadcastReceiver timeReceiver;
    /**
     * Package-visible because ClockTimeReceiver replaces it from onReceive; updateHandAngles then
     * sets its value to the current moment, so the angles follow the system clock on each refresh.
     */
    Date time;
    private Matrix matrix;
    /**
     * Throttle counter for onInit; onPostDraw sets it to -1, so the next onInit increments it to
     * 0, which is a multiple of 4 and refreshes at once.
     */
    private int frameCounter;

    private Sprite hourSprite;
    private Sprite minuteSprite;
    private Sprite secondSprite;
    private Sprite hourShadowSprite;
    private Sprite minuteShadowSprite;
    private Sprite secondShadowSprite;

    /**
     * Configured pixel widths after density scaling; each matching scale is that width divided by
     * the texture width, and onDraw applies it only horizontally.
     */
    private float hourWidth;
    private float hourScale;
    private float minuteWidth;
    private float minuteScale;
    private float secondWidth;
    private float secondScale;

    private float centerX;
    private float centerY;
    private float shadowCenterX;
    private float shadowCenterY;

    private float hourAngle;
    private float minuteAngle;
    private float secondAngle;

    /**
     * Pivot of each hand inside its own texture, in density-scaled pixels; the hand rotates about
     * this point and is placed so that the point lands on the clock centre.
     */
    private float hourRotateX;
    private float hourRotateY;
    private float minuteRotateX;
    private float minuteRotateY;
    private float secondRotateX;
    private float secondRotateY;

    private String hourShadowFileName;
    private String hourShadowHdpiFileName;
    private String minuteShadowFileName;
    private String minuteShadowHdpiFileName;
    private String secondShadowFileName;
    private String secondShadowHdpiFileName;

    private String hourFileName;
    private String hourHdpiFileName;
    private String minuteFileName;
    private String minuteHdpiFileName;
    private String secondFileName;
    private String secondHdpiFileName;

    private Sprite bgSprite;
    private Sprite foreSprite;
    private String bgFileName;
    private String foreFileName;
    private com.taltenia.sprite.anim.Sprite bgAnim;
    private com.taltenia.sprite.anim.Sprite foreAnim;
    /**
     * Chooses the branch in onTransformChanged: true means an animated background placed from
     * bgOffsetX and bgOffsetY, false means a texture anchored through computeAnchoredPoint.
     */
    private boolean bgIsBin;
    private float foreX;
    private float foreY;

    private float bgOffsetX;
    private float bgOffsetY;

    /**
     * Creates time and matrix and registers the time receiver with the application context, so
     * angles exist before onLoad runs; releaseAll is what unregisters the receiver.
     */
    public ClockWidget(String name) {
        super(name);

        this.time = null;
        this.matrix = null;
        timeReceiver = new ClockTimeReceiver(this);

        if (this.time == null) {
            this.time = new Date(System.currentTimeMillis());
        }
        if (this.matrix == null) {
            this.matrix = new Matrix();
        }

        // Sets the angles now, so a draw before the first refreshing onInit still shows the
        // current time.
        updateHandAngles();

        // A failed registration is only printed; the hands still move because onInit rereads the
        // system clock.
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            FLockerApp.appContext.registerReceiver(timeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hands point downwards at 0 degrees, hence the 180 degree offset.
    private void updateHandAngles() {
        // Reuses the existing Date, so time must be non-null here; onLoad recreates it after
        // releaseAll has cleared it.
        this.time.setTime(System.currentTimeMillis());
        this.minuteAngle = this.time.getMinutes() * 6 + 180;
        // The hour hand also advances 0.5 degrees per minute; getHours runs 0 to 23, so 15:30
        // gives 15*30+180+15 = 645, which points the same way as 285 after a full turn, while the
        // minute hand gets 30*6+180 = 360.
        this.hourAngle = this.time.getHours() * 30 + 180 + this.time.getMinutes() * 0.5f;
        this.secondAngle = this.time.getSeconds() * 6 + 180;
    }

    /**
     * Runs once per frame; a skipped call keeps the previous angles and also skips super.onInit,
     * so the hands hold still between refreshes.
     */
    @Override
    public final void onInit() {
        // Only refresh on every 4th call at first, then on every 5th call.
        if (this.frameCounter < 100) {
            this.frameCounter++;
            if (this.frameCounter % 4 != 0)
                return;
        } else {
            this.frameCounter++;
            if (this.frameCounter % 5 != 0)
                return;
            // Wraps the counter back to 100 so it never overflows and stays in the every-5th
            // range: the call that reaches 2000 still refreshes, and counting restarts at 101.
            if (this.frameCounter >= 2000)
                this.frameCounter = 100;
        }
        super.onInit();
        this.updateHandAngles();
    }

    /**
     * Moving changes the offsets, so the bounds and the background animation position are
     * recomputed.
     */
    @Override
    public final void move(float x, float y) {
        super.move(x, y);
        onTransformChanged();
    }

    /**
     * Any exception during loading is logged with the element's type, name and bin file, and
     * fields set before the failure keep their new values.
     */
    @Override
    public final void onLoad(GL10 gl) {
        try {
            // With no bean nothing is loaded; only time, matrix and the angles below are prepared.
            ClockQuartzBean bean = loadBin(ClockQuartzBean.class);
            if (bean != null) {
                applyBean(bean);

                bgFileName = bean.getBgFileName();
                foreFileName = bean.getForeFileName();
                // Bean values are density-independent and each is multiplied by getDensity; for
                // example, a hand 12 wide at density 2 becomes 24 pixels.
                hourWidth = bean.getHourWidth() * getDensity();
                minuteWidth = bean.getMinuteWidth() * getDensity();
                secondWidth = bean.getSecondWidth() * getDensity();
                centerX = bean.getCenterX() * getDensity();
                centerY = bean.getCenterY() * getDensity();
                shadowCenterX = bean.getShadowCenterX() * getDensity();
                shadowCenterY = bean.getShadowCenterY() * getDensity();
                foreX = bean.getForeX() * getDensity();
                foreY = bean.getForeY() * getDensity();
                bgOffsetX = bean.getBgSpOffSetX() * getDensity();
                bgOffsetY = bean.getBgSpOffSetY() * getDensity();

                hourRotateX = bean.getHourRotateX() * getDensity();
                hourRotateY = bean.getHourRotateY() * getDensity();
                minuteRotateX =bean.getMinuteRotateX() * getDensity();
                minuteRotateY = bean.getMinuteRotateY() * getDensity();
                secondRotateX = bean.getSecondRotateX() * getDensity();
                secondRotateY = bean.getSecondRotateY() * getDensity();

                hourShadowFileName = bean.getHourShadowFileName();
                hourShadowHdpiFileName = bean.getHourShadowHdpiFileName();
                minuteShadowFileName = bean.getMinuteShadowFileName();
                minuteShadowHdpiFileName = bean.getMinuteShadowHdpiFileName();
                secondShadowFileName = bean.getSecondShadowFileName();
                secondShadowHdpiFileName = bean.getSecondShadowHdpiFileName();
                hourFileName = bean.getHourFileName();
                hourHdpiFileName = bean.getHourHdpiFileName();
                minuteFileName = bean.getMinuteFileName();
                minuteHdpiFileName = bean.getMinuteHdpiFileName();
                secondFileName = bean.getSecondFileName();
                secondHdpiFileName = bean.getSecondHdpiFileName();

                if (!TextUtils.isEmpty(bgFileName)) {
                    // A name containing ".bin" is loaded as an animation and placed at the element
                    // offset; any other name is loaded as a plain texture.
                    if (!bgFileName.contains(".bin")) {
                        bgSprite = super.replaceTexture(bgSprite, super.loadSimpleTexture(bgFileName));
                        bgIsBin = false;
                    } else {
                        bgAnim = super.loadSound(bgFileName);
                        bgAnim.setPosition(getOffsetX(), getOffsetY());
                        bgIsBin = true;
                    }
                }
                if (!TextUtils.isEmpty(foreFileName)) {
                    if (!foreFileName.contains(".bin")) {
                        foreSprite = super.replaceTexture(foreSprite, super.loadSimpleTexture(foreFileName));
                    } else {
                        foreAnim = super.loadSound(foreFileName);
                        // The foreground animation sits foreX, foreY from the offset; onDraw
                        // repeats this placement every frame, so it follows later moves.
                        foreAnim.setPosition(getOffsetX() + foreX, getOffsetY() + foreY);
                    }
                }

                // Screens whose smaller side is above 480, such as 720, use the hdpi names, while
                // 480 and below use the normal names.
                boolean hdpi = GlobalParam.minScreenSize > 480;
                String hourUri = hdpi ? hourHdpiFileName : hourFileName;
                String minUri = hdpi ? minuteHdpiFileName : minuteFileName;
                String secUri = hdpi ? secondHdpiFileName : secondFileName;
                String hourSUri = hdpi ? hourShadowHdpiFileName : hourShadowFileName;
                String minSUri = hdpi ? minuteShadowHdpiFileName : minuteShadowFileName;
                String secSUri = hdpi ? secondShadowHdpiFileName : secondShadowFileName;

                // An empty name leaves the current sprite as it is, so a hand or shadow with no
                // configured file is not drawn.
                if (!TextUtils.isEmpty(hourUri))
                    hourSprite = super.replaceTexture(hourSprite, super.loadSimpleTexture(hourUri));
                if (!TextUtils.isEmpty(minUri))
                    minuteSprite = super.replaceTexture(minuteSprite, super.loadSimpleTexture(minUri));
                if (!TextUtils.isEmpty(secUri))
                    secondSprite = super.replaceTexture(secondSprite, super.loadSimpleTexture(secUri));
                if (!TextUtils.isEmpty(hourSUri))
                    hourShadowSprite = super.replaceTexture(hourShadowSprite, super.loadSimpleTexture(hourSUri));
                if (!TextUtils.isEmpty(minSUri))
                    minuteShadowSprite = super.replaceTexture(minuteShadowSprite, super.loadSimpleTexture(minSUri));
                if (!TextUtils.isEmpty(secSUri))
                    secondShadowSprite = super.replaceTexture(secondShadowSprite, super.loadSimpleTexture(secSUri));

                // The scale maps texture width to configured width, e.g. 24 / 48 = 0.5; without a
                // hand sprite the scale keeps its previous value, which the matching shadow still
                // uses.
                if (hourSprite != null)
                    hourScale = hourWidth / hourSprite.getWidth();
                if (minuteSprite != null)
                    minuteScale = minuteWidth / minuteSprite.getWidth();
                if (secondSprite != null)
                    secondScale = secondWidth / secondSprite.getWidth();

                // Runs after the background is loaded because the bounds come from its size.
                onTransformChanged();
            }
            // releaseAll nulls time and matrix, so these guards let a reload after a release draw
            // again.
            if (this.time == null) {
                this.time = new Date(System.currentTimeMillis());
            }
            if (this.matrix == null) {
                this.matrix = new Matrix();
            }
            updateHandAngles();
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleClockQuartz");
            FileLogger.error(e);
        }
    }

    /**
     * Draw order sets the stacking: background first, then for hour, minute and second the shadow
     * before its hand, then the foreground, so the second hand ends on top.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        float offsetX = getOffsetX();
        float offsetY = getOffsetY();
        if (bgAnim != null) {
            bgAnim.draw(gl, canvas);
            // draw comes before update, so each frame shows the current animation frame and then
            // advances it.
            bgAnim.update();
        } else if (bgSprite != null) {
            canvas.drawTextureScaled(gl, bgSprite, getLeft(), getTop(), getDensity(), getDensity());
        }

        if (hourShadowSprite != null) {
            // The one matrix is shared by every hand, so it is reset first; without the reset,
            // rotations from earlier hands would pile up.
            matrix.reset();

            // Subtracting the pivot puts the pivot on the centre: with centre 100 and pivot 10 the
            // texture is drawn at 90, so the point it rotates about lands at 100.
            float x = shadowCenterX + offsetX - hourRotateX;
            float y = shadowCenterY + offsetY - hourRotateY;
            matrix.preRotate(hourAngle, hourRotateX, hourRotateY);
            // Shadows share the hand's angle, pivot and scale but are placed from the shadow
            // centre.
            canvas.drawTextureMatrix(gl, hourShadowSprite, matrix, x, y, hourScale, 1f);
        }

        if (hourSprite != null) {
            matrix.reset();

            float x = centerX + offsetX - hourRotateX;
            float y = centerY + offsetY - hourRotateY;
            matrix.preRotate(hourAngle, hourRotateX, hourRotateY);
            canvas.drawTextureMatrix(gl, hourSprite, matrix, x, y, hourScale, 1f);
        }

        if (minuteShadowSprite != null) {
            matrix.reset();

            float x = shadowCenterX + offsetX - minuteRotateX;
            float y = shadowCenterY + offsetY - minuteRotateY;
            matrix.preRotate(minuteAngle, minuteRotateX, minuteRotateY);
            canvas.drawTextureMatrix(gl, minuteShadowSprite, matrix, x, y, minuteScale, 1f);
        }
        if (minuteSprite != null) {
            matrix.reset();

            float x = centerX + offsetX - minuteRotateX;
            float y = centerY + offsetY - minuteRotateY;
            matrix.preRotate(minuteAngle, minuteRotateX, minuteRotateY);
            canvas.drawTextureMatrix(gl, minuteSprite, matrix, x, y, minuteScale, 1f);
        }

        if (secondShadowSprite != null) {
            matrix.reset();

            float x = shadowCenterX + offsetX - secondRotateX;
            float y = shadowCenterY + offsetY - secondRotateY;
            matrix.preRotate(secondAngle, secondRotateX, secondRotateY);
            canvas.drawTextureMatrix(gl, secondShadowSprite, matrix, x, y, secondScale, 1f);
        }

        if (secondSprite != null) {
            matrix.reset();

            float x = centerX + offsetX - secondRotateX;
            float y = centerY + offsetY - secondRotateY;
            matrix.preRotate(secondAngle, secondRotateX, secondRotateY);
            canvas.drawTextureMatrix(gl, secondSprite, matrix, x, y, secondScale, 1f);
        }

        // Unlike the background animation, the foreground animation is repositioned every frame
        // from the current offsets.
        if (foreAnim != null) {
            foreAnim.setPosition(foreX + offsetX, foreY + offsetY);
            foreAnim.draw(gl, canvas);
            foreAnim.update();
        } else if (foreSprite != null) {
            float x = offsetX + foreX;
            float y = offsetY + foreY;
            canvas.drawTextureScaled(gl, foreSprite, x, y, getDensity(), getDensity());
        }
    }

    /**
     * Recomputes width, height, left and top from the background; with no background loaded the
     * bounds stay unchanged.
     */
    @Override
    public final void onTransformChanged() {
        try {
            if (!bgIsBin) {
                if (bgSprite != null) {
                    float width = bgSprite.getWidth() * getDensity();
                    float height = bgSprite.getHeight() * getDensity();

                    // The size is rounded up, e.g. 101 * 1.5 = 151.5 becomes 152, and then
                    // anchored around the offset through computeAnchoredPoint.
                    float x = FloatMath.ceil(width);
                    float y = FloatMath.ceil(height);
                    PointF point = computeAnchoredPoint(getOffsetX(), getOffsetY(), getAnchor(), x, y);

                    setWidth(x);
                    setHeight(y);
                    setLeft(point.x);
                    setTop(point.y);
                }
            } else {
                if (bgAnim != null) {
                    bgAnim.setPosition(getOffsetX(), getOffsetY());
                    float width = bgAnim.getWidth();
                    float height = bgAnim.getHeight();
                    // The animation size is scaled by density only once GlobalParam.hasInit is
                    // set; before that the raw size is used.
                    if (GlobalParam.hasInit) {
                        width *= getDensity();
                        height *= getDensity();
                    }
                    setWidth(width);
                    setHeight(height);
                    // For an animation, the top-left corner is the offset minus the configured
                    // background offset rather than an anchored point.
                    float offsetX = bgOffsetX;
                    float offsetY = bgOffsetY;
                    setLeft(getOffsetX() - offsetX);
                    setTop(getOffsetY() - offsetY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPostDraw() {
        this.frameCounter = -1;
    }

    /**
     * Frees every texture and animation, unregisters the time receiver and clears time and matrix;
     * onLoad recreates time and matrix but does not register the receiver again.
     */
    @Override
    public final void releaseAll() {
        try {
            super.releaseAll();

            if (this.hourSprite != null) { this.hourSprite.release(); } this.hourSprite = null;
            if (this.minuteSprite != null) { this.minuteSprite.release(); } this.minuteSprite = null;
            if (this.secondSprite != null) { this.secondSprite.release(); } this.secondSprite = null;

            if (this.hourShadowSprite != null) { this.hourShadowSprite.release(); } this.hourShadowSprite = null;
            if (this.minuteShadowSprite != null) { this.minuteShadowSprite.release(); } this.minuteShadowSprite = null;
            if (this.secondShadowSprite != null) { this.secondShadowSprite.release(); } this.secondShadowSprite = null;
            if (this.bgSprite != null) { this.bgSprite.release(); } this.bgSprite = null;
            if (this.foreSprite != null) { this.foreSprite.release(); } this.foreSprite = null;
            if (this.bgAnim != null) { this.bgAnim.release(); } this.bgAnim = null;
            if (this.foreAnim != null) { this.foreAnim.release(); } this.foreAnim = null;

            if (this.matrix != null) { this.matrix.reset(); } this.matrix = null;

            if (this.timeReceiver != null) {
                try {
                    // Android throws when asked to unregister a receiver that was never
                    // registered, for example after a failed registration in the constructor; that
                    // exception is only printed here.
                    FLockerApp.appContext.unregisterReceiver(this.timeReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.timeReceiver = null;
            this.time = null;
            this.matrix = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
