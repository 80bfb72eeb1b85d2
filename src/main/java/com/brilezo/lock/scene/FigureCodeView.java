/*
 * Renders a 3x3 pattern-lock grid with OpenGL and turns touch input into a code string. The
 * constructor lays out nine FigureCodeDot objects in row-major order. handleEvent activates dots
 * under the finger and appends their indices to path. draw reads that shared dot and path state
 * each frame to paint circles, connecting lines, a trailing line to the finger and markers. On
 * release the path becomes a string of digits handed to the CodeInputListener, which may call
 * playErrorEffect to clear the grid and flash a full-screen effect. onPause releases textures and
 * drops the dots array and the listener.
 */
package com.brilezo.lock.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.NinePatchTexture;
import com.taltenia.Sprite;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.widget.CodeInputListener;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.gl10.GLCircleFan;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class FigureCodeView extends ViewState {
    private CodeInputListener listener;
    private Context context;

    /**
     * Stroke width for path lines; the constructor replaces it with 10 scaled by
     * GlobalParam.widthScale.
     */
    private float lineWidth = 10;
    private final int lineColor = 2137765650;
    /**
     * Nine-patch drawn over the whole screen while the error effect runs; playErrorEffect loads it
     * on first use, and effectAlpha is its per-frame opacity.
     */
    private NinePatchTexture effect;
    private float effectAlpha;

    private TextLabel hintText;
    private float hintX;
    private float hintY;
    private Sprite circleNormal;
    /**
     * Small marker drawn over every dot in path, as a square 2 * dotPadding wide.
     */
    private Sprite pathMarker;

    private GLCircleFan dotNormal;
    private GLCircleFan dotSelected;
    private GLCircleFan dotHighlight;

    /**
     * Sprite shown over activated dots when enabled is set; onResume recreates it if onPause
     * released it.
     */
    private Sprite dotPressed;

    /**
     * Ordered dot indices 0-8 of the pattern entered so far; resetPath creates it in the
     * constructor and afterwards only clears it.
     */
    private ArrayList<Integer> path = null;
    /**
     * Latest touch position for the trailing line; reset sets both coordinates to -1.
     */
    private float touchX;
    private float touchY;

    /**
     * effectRunning keeps the error effect on screen while frames remain; effectReversing means
     * effectAlpha is currently rising rather than falling.
     */
    private boolean effectRunning;
    private boolean effectReversing;

    /**
     * Frames left for the error effect; playErrorEffect sets it to 30 and each draw decrements it.
     */
    private byte effectFrames;


    /**
     * Set by the first press seen after the last reset; it makes draw add the trailing line to the
     * finger.
     */
    private boolean touchActive = false;


    /**
     * Read from FlockerPreferences.isShowLineList; when false, draw skips the path lines, the
     * trailing line, the markers and the pressed sprite.
     */
    private boolean enabled = false;

    /**
     * Nine dots in row-major order, so dots[i].index == i and row r, column c is index 3r + c;
     * onPause sets the array to null.
     */
    private FigureCodeDot[] dots = new FigureCodeDot[9];


    /**
     * Half the side of each path marker: 18 scaled by widthScale.
     */
    private float dotPadding;

    public FigureCodeView(Context context) {
        this.context = context;
        lineWidth = GlobalParam.widthScale * 10;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(29 * GlobalParam.widthScale);
        this.hintText = new TextLabel();
        final String str = FlockerUtils.getStringSafe(this.context, R.string.settings_draw_code_use_for_two_times);
        this.hintText.setText(str, paint);
        this.hintY = 110 * GlobalParam.heightScale;
        // Horizontal centre of the screen, since minScreenSize >> 1 halves the shorter side.
        this.hintX = GlobalParam.minScreenSize >> 1;

        // The int casts truncate the scaled radii to whole pixels before they are stored as
        // floats.
        float radius = (int) (10 * GlobalParam.widthScale);
        this.dotNormal = new GLCircleFan(radius);

        // Vertical origin of the layout: the full height including the navigation bar, minus
        // longSide scaled by widthScale; the first grid row sits 295 scaled units below it.
        float offsetY = GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.longSide * GlobalParam.widthScale;
        float halfSize = (int) (53 * GlobalParam.widthScale);
        float ringRadius = (int) (58 * GlobalParam.widthScale);
        float selectRadius = (int) (40 * GlobalParam.widthScale);

        // the nine dots form a 3x3 grid, centred horizontally
        float div = 135 * GlobalParam.widthScale;
        // Left margin that centres three columns spaced div apart. With widthScale 1 and
        // minScreenSize 480 it is (480 - 270 - 106) / 2 = 52, so the first centre is 53 + 52 = 105
        // and the columns fall at 105, 240 and 375.
        float marginH = (GlobalParam.minScreenSize - div * 2 - halfSize * 2) / 2;
        float tX = halfSize + marginH;
        float tY = offsetY + 295 * GlobalParam.widthScale;
        this.dotSelected = new GLCircleFan(halfSize);
        this.dotHighlight = new GLCircleFan(50 * GlobalParam.widthScale);
        // The circle texture comes from the hdpi folder when the shorter screen side exceeds 480,
        // otherwise from the mdpi folder.
        this.circleNormal = TextureLoader.loadTexture((GlobalParam.minScreenSize > 480 ? "ui_hdpi/" : "ui_mdpi/") + "ui_pws_circle.png");
        Bitmap bitmap = BitmapUtils.loadResourceBitmap(FLockerApp.appContext, R.drawable.figure_piont);
        this.pathMarker = new Sprite("figure_piont.png");
        this.pathMarker.setBitmap(bitmap);
        dotPadding = 18 * GlobalParam.widthScale;
        bitmap = BitmapUtils.loadResourceBitmap(FLockerApp.appContext, R.drawable.figure_button_on);
        this.dotPressed = new Sprite("figure_button_on.png");
        this.dotPressed.setBitmap(bitmap);
        // Each row starts by resetting tX to the left column and, from the second row on, moving
        // tY down by div; the other dots step right by div. This overwrites the tX set before the
        // loop and gives rows at tY, tY + div and tY + 2 * div.
        for (byte i = 0; i < 9; i = (byte) (i + 1)) {
            dots[i] = new FigureCodeDot(this, (byte) 0);
            if (i % 3 == 0) {
                tX = halfSize + (GlobalParam.minScreenSize - div * 2 - halfSize * 2) / 2;
                if (i > 2) {
                    tY = tY + div;
                }
            } else {
                tX = tX + div;
            }
            dots[i].centerX = tX;
            dots[i].centerY = tY;
            dots[i].halfSize = halfSize;
            dots[i].ringRadius = ringRadius;
            dots[i].selectRadius = selectRadius;
            // index lets tryLink and the path code map a dot back to its array slot.
            dots[i].index = i;
        }
        // path must exist before draw or handleEvent run, because both dereference it.
        resetPath();
        enabled = FlockerPreferences.isShowLineList(context);
    }


    /**
     * Always ends by appending n, so each call grows path by one or two entries. The nested ifs
     * stop at the first link that succeeds. Example: with path [0] and n = 2, tryLink(0, 1) adds
     * 1, giving [0, 1, 2]. Dots 1, 3, 4, 5 and 7 are appended directly. Callers activate dot n
     * only after this returns.
     */
    private static void autoAdvance(FigureCodeView view, int n) {
        // when a corner is reached from another corner, the skipped dot in between is linked first
        switch (n) {
            case 0:
                if (!view.tryLink(2, 1)) {
                    if (!view.tryLink(6, 3)) {
                        view.tryLink(8, 4);
                    }
                }
                break;
            case 2:
                if (!view.tryLink(0, 1)) {
                    if (!view.tryLink(8, 5)) {
                        view.tryLink(6, 4);
                    }
                }
                break;
            case 6:
                if (!view.tryLink(0, 3)) {
                    if (!view.tryLink(8, 7)) {
                        view.tryLink(2, 4);
                    }
                }
                break;
            case 8:
                if (!view.tryLink(6, 7)) {
                    if (!view.tryLink(2, 5)) {
                        view.tryLink(0, 4);
                    }
                }
                break;
        }
        view.path.add(n);
    }

    /**
     * Every segment uses the same fixed color literal; the width comes from the caller.
     */
    private static void drawLine(GL10 gl, GlCanvas canvas, float startX, float startY, float endX, float endY, float width) {
        canvas.drawLine(gl, startX, startY, endX, endY, width, 2137765650);
    }

    /**
     * Activates dot index2 and adds it to the path only when the path is non-empty, its last entry
     * is index1, dot index1 is activated and dot index2 is not; returns whether it did. The check
     * on index2 keeps a middle dot from being linked twice.
     */
    private boolean tryLink(int index1, int index2) {
        boolean flag = false;
        if (path.size() > 0) {
            if (dots[index1].activated) {
                if (!dots[index2].activated) {
                    int index = path.get(path.size() - 1);
                    if (index == dots[index1].index) {
                        dots[index2].activate();
                        path.add(dots[index2].index);
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * After the first call the path is cleared in place, so the same list object is kept.
     */
    private void resetPath() {
        if (path != null) {
            path.clear();
        } else {
            path = new ArrayList<>();
        }
    }

    @Override
    public final void update2() {

    }

    /**
     * Returns the grid to its idle state. deactivate leaves activated set, so the loop clears it
     * separately; otherwise a dot entered earlier could not be captured again, because handleEvent
     * only captures dots that are not activated.
     */
    private void reset() {
        touchActive = false;
        touchX = -1;
        touchY = -1;
        resetPath();
        if (dots != null) {
            for (byte i = 0; i < 9; i = (byte) (i + 1)) {
                dots[i].deactivate();

                dots[i].activated = false;
            }
        }

    }

    public final void setListener(CodeInputListener codeInputListener) {
        this.listener = codeInputListener;
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        byte i;
        FigureCodeDot dot;
        float f;
        try {
            // The blurred background is drawn first. The nine dotSelected circles are then written
            // to the stencil, and GaussBlur.fadeIn is drawn in exclude mode against them. Any
            // exception here is swallowed, so the dots are still drawn.
            GaussBlur.drawWithSource(gl, canvas, this);
            GlCanvas.beginStencilWrite(gl);
            i = 0;
            while (i < 9) {
                try {
                    if (!(dotSelected == null || dots == null || dots[i] == null)) {
                        dotSelected.draw(gl, canvas, dots[i].centerX, dots[i].centerY);
                    }
                    i = (byte) (i + 1);
                } catch (Exception e) {
                    break;
                }
            }
            GlCanvas.beginStencilExclude(gl);
            GaussBlur.fadeIn(gl, canvas);
            GlCanvas.endStencil(gl);
        } catch (Exception e2) {
        }
        // Each dot is drawn either as selected or fading out, where the highlight animates toward
        // targetProgress, or as idle, where the circle texture and either the pressed sprite or a
        // grey centre are drawn. A selected dot that is neither fading out nor animating in draws
        // nothing in this loop.
        for (i = 0; i < 9; i = (byte) (i + 1)) {
            if (!(dots == null || dots[i] == null)) {
                dot = dots[i];
                try {
                    if (dot.selected || dot.pendingDeselect) {
                        // Fading out: animProgress rises by animStep each frame and is clamped to
                        // targetProgress, 0.5 from deactivate, where pendingDeselect is cleared.
                        // Starting from 0.3 the step is 0.04, so it takes five frames.
                        if (dot.pendingDeselect) {
                            dot.owner.dotHighlight.setColor(dot.animProgress, 0.0f, 0.0f, 0.0f);
                            dot.owner.dotHighlight.draw(gl, canvas, dot.centerX, dot.centerY);
                            if (dot.animProgress >= dot.targetProgress) {
                                dot.pendingDeselect = false;
                                dot.animProgress = dot.targetProgress;
                            } else {
                                dot.animProgress += dot.animStep;
                                if (dot.animProgress > dot.targetProgress) {
                                    dot.animProgress = dot.targetProgress;
                                    dot.pendingDeselect = false;
                                }
                            }
                            if (dot.owner.enabled && dot.owner.dotPressed != null && dot.activated) {
                                f = dot.ringRadius + dot.ringRadius;
                                canvas.drawTexture(gl, dot.owner.dotPressed, dot.centerX - dot.ringRadius, dot.centerY - dot.ringRadius, f, f);
                            }
                        } else if (dot.animatingIn) {
                            dot.owner.dotHighlight.setColor(dot.animProgress, 0.0f, 0.0f, 0.0f);
                            dot.owner.dotHighlight.draw(gl, canvas, dot.centerX, dot.centerY);
                            if (dot.owner.enabled && dot.owner.dotPressed != null && dot.activated) {
                                f = dot.ringRadius + dot.ringRadius;
                                canvas.drawTexture(gl, dot.owner.dotPressed, dot.centerX - dot.ringRadius, dot.centerY - dot.ringRadius, f, f, 1.0f - dot.animProgress);
                            }
                            if (dot.animProgress > dot.targetProgress) {
                                dot.animProgress -= dot.animStep;
                                if (dot.animProgress < dot.targetProgress) {
                                    dot.animProgress = dot.targetProgress;
                                }
                            }
                        }
                    } else {
                        if (dot.owner.circleNormal != null) {
                            f = dot.halfSize + dot.halfSize;
                            canvas.drawTexture(gl, dot.owner.circleNormal, dot.centerX - dot.halfSize, dot.centerY - dot.halfSize, f, f);
                        }
                        // Idle dots pin animProgress at 0.5, so the next activate starts from 0.5
                        // and computes a step of (0.5 - 0.3) / 10 = 0.02.
                        dot.animProgress = 0.5f;
                        dot.owner.dotHighlight.setColor(dot.animProgress, 0.0f, 0.0f, 0.0f);
                        dot.owner.dotHighlight.draw(gl, canvas, dot.centerX, dot.centerY);
                        if (dot.activated) {
                            if (dot.owner.enabled && dot.owner.dotPressed != null) {
                                f = dot.ringRadius + dot.ringRadius;
                                canvas.drawTexture(gl, dot.owner.dotPressed, dot.centerX - dot.ringRadius, dot.centerY - dot.ringRadius, f, f);
                            }
                        } else {
                            // Dots not yet entered get a small grey centre fan.
                            dot.owner.dotNormal.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                            dot.owner.dotNormal.draw(gl, canvas, dot.centerX, dot.centerY);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        int i2 = 0;
        if (enabled) {
            // One segment per path entry: entry i joins entry i + 1, and the last entry joins
            // itself as a zero-length line. Path [0, 4, 8] draws 0-4, 4-8 and 8-8.
            for (i2 = 0; i2 < path.size(); i2 = i2 + 1) {
                int n = i2 + 1;
                if (n > path.size() - 1)
                    n = path.size() - 1;
                FigureCodeDot dot0 = this.dots[path.get(i2)];
                FigureCodeDot dot1 = this.dots[path.get(n)];
                drawLine(gl, canvas, dot0.centerX, dot0.centerY, dot1.centerX, dot1.centerY, this.lineWidth);
            }
            if (touchActive) {
                // keep the trailing line's end inside the grid's vertical range
                float tY = touchY;
                // getLeft of dot 0 is the top bound of the first row and getRight of dot 6 is the
                // bottom bound of the last row; touchX is not clamped.
                if (tY < dots[0].getLeft()) {
                    tY = dots[0].getLeft();
                } else if (tY > dots[6].getRight()) {
                    tY = dots[6].getRight();
                }
                if (path.size() > 0) {
                    FigureCodeDot dot0 = this.dots[path.get(path.size() - 1)];
                    drawLine(gl, canvas, dot0.centerX, dot0.centerY, touchX, tY, this.lineWidth);
                } else {
                    drawLine(gl, canvas, touchX, tY, touchX, tY, this.lineWidth);
                }
            }

            // Markers are drawn after the lines, as a square 2 * dotPadding wide centred on each
            // dot in the path.
            for (i2 = 0; i2 < path.size(); i2 = i2 + 1) {
                dot = dots[path.get(i2)];
                if (dot.owner.pathMarker != null) {
                    float w = dot.owner.dotPadding;
                    canvas.drawTexture(gl, dot.owner.pathMarker, dot.centerX - dot.owner.dotPadding, dot.centerY - dot.owner.dotPadding, 2 * w, 2 * w);
                }
            }
        }
        if (hintText != null) {
            hintText.draw(gl, canvas, hintX, hintY, 3);
        }

        // effectAlpha moves between 1 and 0 in steps of 0.1, taking about ten frames each way.
        // effectFrames counts the 30 frames set by playErrorEffect down to zero, which is roughly
        // one and a half fades.
        if (effectRunning) {
            canvas.drawTexture(gl, effect, 0, 0, GlobalParam.minScreenSize, GlobalParam.usableHeight + GlobalParam.navBarHeight, effectAlpha);
            if (effectReversing) {
                effectAlpha = effectAlpha + 0.1f;
                if (effectAlpha >= 1) {
                    effectReversing = false;
                }
            } else {
                effectAlpha = effectAlpha - 0.1f;
                if (effectAlpha <= 0) {
                    effectReversing = true;
                }
            }
            effectFrames = (byte) (effectFrames - 1);
            effectRunning = effectFrames > 0;
        }

    }

    @Override
    public final boolean handleEvent(TouchTracker touchTracker) {
        // Returns true when any dot is selected or changed state during this event.
        boolean flag = false;
        byte i = 0;
        while (i < 9) {
            boolean z1;
            if (!(dots == null || dots[i] == null)) {
                FigureCodeDot dot = dots[i];
                // During a locked move only the start position matters: the dot containing it is
                // captured, and any other selected dot is released.
                if (touchTracker.isMoveLocked()) {
                    if (dot.contains(touchTracker.getStartPos().x, touchTracker.getStartPos().y)) {
                        FigureCodeView.autoAdvance(dot.owner, dot.index);
                        dot.activate();
                    } else if (dot.selected) {
                        dot.deactivate();
                    }
                    z1 = dot.selected;
                } else if (touchTracker.isPressed()) {
                    float x = touchTracker.getCurPos().x;
                    float y = touchTracker.getCurPos().y;
                    if (!dot.contains(x, y)) {
                        if (dot.selected) {
                            dot.deactivate();
                            z1 = true;
                        } else {
                            z1 = false;
                        }
                    } else if (!dot.activated && x >= dot.centerX - dot.selectRadius && x <= dot.centerX + dot.selectRadius
                            && y >= dot.centerY - dot.selectRadius && y <= dot.centerY + dot.selectRadius) {
                        FigureCodeView.autoAdvance(dot.owner, dot.index);
                        dot.activate();
                        z1 = true;
                    } else {
                        z1 = dot.selected;
                    }
                } else if (dot.selected && touchTracker.isDisabled()) {
                    dot.deactivate();
                    z1 = true;
                } else {
                    z1 = dot.selected;
                }
                if (z1) {
                    flag = true;
                }
            }
            i = (byte) (i + 1);
        }
        if (!touchTracker.isMoveLocked()) {
            if (touchTracker.isDisabled()) {
                // The path is turned into digits before reset clears it; for example, path [0, 1,
                // 2, 5] becomes 0125.
                StringBuilder sb = new StringBuilder();
                byte i2 = 0;
                while (i2 < path.size()) {
                    sb.append(this.path.get(i2));
                    i2 = (byte) (i2 + 1);
                }
                // reset runs before onInput, so the grid is already idle whatever the listener
                // does; an empty path sends nothing.
                reset();
                if (!TextUtils.isEmpty(sb.toString())) {
                    this.listener.onInput(sb.toString());
                }
            } else if (touchTracker.isPressed()) {
                // Stores the finger position for draw's trailing line.
                float x = touchTracker.getCurPos().x;
                float y = touchTracker.getCurPos().y;
                this.touchActive = true;
                this.touchX = x;
                this.touchY = y;
            }
        }

        return flag;

    }

    @Override
    public final void onResume() {
        // Only dotPressed is recreated here; the other resources released by onPause stay null.
        if (this.dotPressed == null) {
            this.dotPressed = new Sprite("figure_button_on.png");
            this.dotPressed.setBitmap(BitmapUtils.loadResourceBitmap(FLockerApp.appContext, R.drawable.figure_button_on));
        }
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public final void onPause() {
        // Releases GL resources and drops the listener and the dots; any exception is swallowed.
        try {
            this.listener = null;
            if (this.hintText != null) {
                this.hintText.release();
                this.hintText = null;
            }
            if (this.pathMarker != null) {
                this.pathMarker.release();
                this.pathMarker = null;
            }
            if (this.dotPressed != null) {
                this.dotPressed.release();
                this.dotPressed = null;
            }
            GaussBlur.release();

            if (this.effect != null) {
                this.effect.release();
                this.effect = null;
            }
            if (this.circleNormal != null) {
                this.circleNormal.release();
                this.circleNormal = null;
            }
            if (this.dotSelected != null)
                this.dotSelected.release();
            this.dotSelected = null;
            if (this.dotHighlight != null)
                this.dotHighlight.release();
            this.dotHighlight = null;
            if (this.dotNormal != null)
                this.dotNormal.release();
            this.dotNormal = null;
            if (dots != null) {
                for (byte i = 0; i < dots.length; i = (byte) (i + 1)) {
                    if (dots[i] != null)
                        dots[i] = null;
                }
                dots = null;
            }
            if (AppFeatures.debugLog) {
                FileLogger.info("msg", "GLFigureCodeView onDestroy start....");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate() {
    }

    /**
     * Clears the pattern and restarts the error effect at alpha 1, falling first. The nine-patch
     * is loaded on first use and kept until onPause.
     */
    public final void playErrorEffect() {
        reset();
        effectRunning = true;
        effectReversing = false;
        effectFrames = 30;
        effectAlpha = 1.0f;
        if (effect == null) {
            effect = TextureLoader.loadNinePatch("ui_pwd_effect.9.png", R.drawable.ui_pwd_effect);
        }
    }
}
