/*
 * Base for panels that slide into view and back out. The byte state drives everything. State 0 is
 * idle and not drawn. State 1 slides in until offsetY reaches height and then becomes 2. State 3
 * slides back to zero and calls onFinished. The owner calls layout, then setState(1), then animate
 * and draw repeatedly, and release drops bounds and listener so later draws, hits and events do
 * nothing.
 */
package com.brilezo.lock.object.diy.widget;

import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedWidget {
    /**
     * Starts at 1; WidgetPanel still sets 1 explicitly after layout.
     */
    protected byte state = 1;
    protected float offsetY;
    protected float height;
    /**
     * Null until layout and again after release; draw and isTouched here check for that.
     */
    protected RectF bounds;
    protected float step;

    private float scale;
    protected ObjectCallback listener;

    public AnimatedWidget(final float height, final float scale, final ObjectCallback listener) {
        this.height = height;
        this.scale = scale;
        this.listener = listener;
    }

    protected void layout() {
        // Scales height in place, so each further call multiplies it again; with height 130 and
        // scale 1.5 it becomes 195.
        height = height * scale;
        // The rest position lies wholly above y=0, spanning -height to 0; once offsetY equals
        // height the panel covers 0 to height.
        bounds = new RectF(0, -height, GlobalParam.minScreenSize, 0);
    }

    protected final void setState(final byte state) {
        this.state = state;
        switch (this.state) {
            case 0:
                offsetY = 0;
                break;
            default:
                break;
        }
    }

    public void draw(final GL10 gl, final GlCanvas glCanvas) {
        if (bounds != null && state != 0) {
            glCanvas.fillRect(gl, bounds.left, bounds.right, bounds.top + offsetY, bounds.bottom + offsetY, 0xCC000000);
        }
    }

    public boolean onKey(final int keyCode, final KeyEvent event) {
        if (state != 0) {
            setState((byte) 3);
        }
        // Never consumes the key, so a caller that falls back on false still handles it while the
        // panel hides.
        return false;
    }

    public boolean isTouched(TouchTracker touchTracker) {
        // Subtracting offsetY from the touch is the same as testing against bounds moved by
        // offsetY.
        if (bounds != null && bounds.contains(touchTracker.getStartPos().x, touchTracker.getStartPos().y - offsetY)) {
            return true;
        }
        return false;
    }

    public final boolean isTouchedIn(TouchTracker touchTracker, RectF rect) {
        if (rect != null && rect.contains(touchTracker.getStartPos().x, touchTracker.getStartPos().y - offsetY)) {
            return true;
        }
        return false;
    }

    public void reset() {
        setState((byte) 0);
    }

    protected final void sendEvent(final byte msg) {
        if (listener != null) {
            // 102 is the same object type WidgetPanel sets in onLoad.
            listener.onEvent(102, msg);
        }
    }

    public void release() {
        bounds = null;
        listener = null;
    }

    public final void dismiss() {
        // Skips states 0 and 3 so a panel that is already hidden or hiding is not restarted.
        if (state != 0 && state != 3) {
            setState((byte) 3);
        }
    }

    public void animate() {
        switch (state) {
            case 1:
                // Each step is a fifth of the remaining distance, capped at 80*scale; with height
                // 195, offsetY goes 0, 39, 70.2 and so on, and snaps to 195 once the remainder is
                // 5 or less.
                step = (height - offsetY) / 5;
                if (step > (80 * scale)) {
                    step = (80 * scale);
                }
                if (step <= 1) {
                    offsetY = height;
                    setState((byte) 2);
                } else {
                    offsetY += step;
                }
                break;
            case 3:
                step = offsetY / 5;
                if (step > (80 * scale)) {
                    step = (80 * scale);
                }
                // Slides out from offsetY toward 0 the same way; once the step drops below 1
                // (offsetY under 5) it snaps to 0 and calls onFinished.
                if (step < 1) {
                    offsetY = 0;
                    onFinished();
                } else {
                    offsetY -= step;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏结束
     */
    public void onFinished() {
        // Subclasses override this to choose a state other than idle when hiding ends.
        setState((byte) 0);
    }

    public final float getScale() {
        return scale;
    }
}
