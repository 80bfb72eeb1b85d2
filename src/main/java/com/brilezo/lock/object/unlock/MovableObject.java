/*
 * Base for a draggable, touchable sprite. Its screen box is the sprite position minus the
 * inherited right and bottom fields, with the size scaled by the inherited alpha. Touches flow
 * through handleTouchEvent and hitTest into onActivated. Drags go through dragBy, which limits
 * movement along the axis chosen by dragAxis. onRelease then either snaps back through onInside
 * and activate, or marks the object pressed through onOutside. isTriggered reports the outcome,
 * and reset clears the flags between attempts.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.layout.Margins;
import com.brilezo.lock.object.callback.PlaybackControl;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.PackageUtils;

import javax.microedition.khronos.opengles.GL10;

public class MovableObject extends Margins {
    protected boolean pressed;
    protected boolean held;
    protected long lastTime = 0;
    protected float baseX;
    protected byte dragAxis;
    protected float baseY;
    protected int hoverFrame;
    protected Sprite sprite;
    protected int[] frames;
    protected int normalFrame;
    protected int tick;
    protected float width;
    protected int pressedFrame;
    protected float height;
    protected boolean released;
    protected int state;
    protected boolean topDown;
    protected PlaybackControl listener;
    protected int steps;
    protected boolean sticky;
    protected float spacing;
    protected boolean enabled = true;
    protected float offsetX;

    /**
     * Applies a one-sided limit by dragAxis: 1 keeps y at or above limitY, 2 at or below it, 3
     * keeps x at or above limitX, 4 at or below it. Any other value leaves the point unchanged.
     */
    private void clampPosition(float posX, float posY, float limitX, float limitY) {
        if (dragAxis == 1) {
            posY = posY < limitY ? limitY : posY;
        } else if (dragAxis == 2) {
            posY = posY > limitY ? limitY : posY;
        } else if (dragAxis == 3) {
            posX = posX < limitX ? limitX : posX;
        } else if (dragAxis == 4) {
            posX = posX > limitX ? limitX : posX;
        }
        setPosition(posX, posY);
    }

    private boolean containsPoint(float px, float py) {
        // The base box uses the baseX/baseY corner and the width and height fields, not the
        // sprite-derived getWidth and getHeight.
        return new RectF(baseX, baseY, baseX + width, baseY + height).contains(px, py);
    }

    /**
     * The scale is stored in alpha and later multiplies both the touch margin and the sprite size.
     */
    public MovableObject(float scale, boolean topDown, boolean sticky) {
        alpha = scale;
        this.topDown = topDown;
        this.sticky = sticky;
    }

    public final void reset() {
        pressed = false;
        released = false;
        held = false;
        tick = 0;
        steps = 0;
        state = 0;
        lastTime = 0;
    }

    public void draw(GL10 gl, GlCanvas canvas) {
    }

    public void onActivated(boolean playSound) {
        lastTime = System.currentTimeMillis();
        if (listener != null && playSound) {
            listener.start();
        }
        showHoverFrame();
        tick = 0;
    }

    public boolean hitTest(float x, float y) {
        boolean hit = false;
        if (sprite != null) {
            if (topDown) {
                // For topDown objects, the touch y is shifted up by the navigation bar height
                // before comparing.
                y -= (float) GlobalParam.navBarHeight;
            }
            // 触摸区域向四周扩展 16 个缩放单位
            int margin = (int) (16.0f * alpha);
            // With alpha 1.5 the margin is 24, so a 100-wide box at left 50 accepts x from 26 to
            // 174.
            float minX = getLeft() - margin;
            float maxX = getLeft() + getWidth() + margin;
            float minY = getTop() - margin;
            float maxY = margin + (getTop() + getHeight());
            if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                hit = true;
            }
        }
        return hit;
    }

    public boolean handleTouch(TouchTracker tt) {
        return false;
    }

    public final boolean handleTouchEvent(TouchTracker point, boolean allowRepeat) {
        // There are two activation paths: a move-locked touch that started on the object, or, when
        // allowRepeat is set, a pressed touch currently over it.
        if (point.isMoveLocked() && hitTest(point.getStartPos().x, point.getStartPos().y)) {
            onActivated(true);
            return true;
        } else if (!point.isPressed() || !hitTest(point.getCurPos().x, point.getCurPos().y) || !allowRepeat) {
            return false;
        } else {
            onActivated(true);
            return true;
        }
    }

    public final boolean dragBy(boolean fixed, float deltaX, float deltaY, float posX, float posY, float limitX,
            float limitY, float centerX, float centerY) {
        // Along the locked axis the step is clamped: with fixed set, movement passes in one
        // direction only; otherwise it stops exactly at the limit. For example, on axis 1 with
        // posY 300, limitY 400 and deltaY 150, 450 >= 400, so the step becomes 100 and posY ends
        // at 400.
        float mx = deltaX;
        float my = deltaY;
        if (dragAxis == 1) {
            if (fixed) {
                my = deltaY > 0.0f ? 0.0f : deltaY;
            } else {
                my = posY + deltaY >= limitY ? limitY - posY : deltaY;
            }
            posY += my;
        } else if (dragAxis == 2) {
            if (fixed) {
                my = deltaY < 0.0f ? 0.0f : deltaY;
            } else {
                my = posY + deltaY <= limitY ? limitY - posY : deltaY;
            }
            posY += my;
        } else if (dragAxis == 3) {
            if (fixed) {
                my = deltaX > 0.0f ? 0.0f : deltaX;
            } else {
                my = posX + deltaX >= limitX ? limitX - posX : deltaX;
            }
            posX += my;
        } else if (dragAxis == 4) {
            if (fixed) {
                my = deltaX < 0.0f ? 0.0f : deltaX;
            } else {
                my = posX + deltaX <= limitX ? limitX - posX : deltaX;
            }
            posX += my;
        } else {
            // Any other dragAxis moves freely on both axes.
            posX += mx;
            posY += deltaY;
        }
        // If the new point falls back inside the base box, it gets the one-sided clamp against the
        // center point and the drag reports true.
        if (containsPoint(posX, posY)) {
            clampPosition(posX, posY, centerX, centerY);
            return true;
        }
        setPosition(posX, posY);
        return false;
    }

    public void resetPosition() {
        if (sprite != null) {
            sprite.setPosition(left, top);
            reset();
            setIdleFrame();
        }
    }

    public void translate(float deltaX, float deltaY) {
        left += deltaX;
        top += deltaY;
        baseX += deltaX;
        baseY += deltaY;
        if (sprite != null) {
            sprite.setPosition(left, top);
        }
    }

    public final void setIdleFrame() {
        if (sprite != null) {
            if (frames != null) {
                // A non-null frames array gives a random idle frame on each call, so the array
                // must not be empty.
                sprite.setFrame(frames[PackageUtils.randomInt(frames.length)]);
            } else {
                sprite.setFrame(normalFrame);
            }
        }
    }

    public final void onRelease(float x, float y) {
        // A release inside the base box snaps back and marks the object released; a release
        // outside marks it pressed with state 5.
        if (containsPoint(x, y)) {
            onInside();
        } else {
            pressed = true;
            state = 5;
            onOutside();
        }
        held = false;
    }

    public void showHoverFrame() {
        if (sprite != null) {
            sprite.setFrame(hoverFrame);
        }
    }

    public void setPosition(float x, float y) {
        sprite.setPosition(x, y);
    }

    public final void showPressedFrame() {
        if (sprite != null) {
            // A negative pressedFrame means there is none, so the hover frame is shown instead.
            sprite.setFrame(pressedFrame >= 0 ? pressedFrame : hoverFrame);
        }
    }

    public void cancel() {
        held = false;
        tick = 0;
        setIdleFrame();
    }

    public void activate() {
        lastTime = System.currentTimeMillis();
        if (listener != null) {
            listener.reset();
        }
        released = true;
        held = false;
        showPressedFrame();
    }

    public float getLeft() {
        // With no sprite, both left and top are 0.
        return sprite != null ? sprite.getX() - right : 0;
    }

    public float getTop() {
        return sprite != null ? sprite.getY() - bottom : 0;
    }

    public float getWidth() {
        float f = sprite != null ? sprite.getWidth() : 0;
        if (sprite != null) {
            // Sprite size is scaled by alpha only after GlobalParam is initialised; before that
            // the raw sprite size is returned.
            if (GlobalParam.hasInit) {
                f = alpha * f;
            }
        } else {
            f = 0;
        }
        return f;
    }

    public float getHeight() {
        float f = sprite != null ? sprite.getHeight() : 0;
        if (sprite != null) {
            if (GlobalParam.hasInit) {
                f = alpha * f;
            }
        } else {
            f = 0;
        }
        return f;
    }

    public void onOutside() {
        showPressedFrame();
    }

    public void onInside() {
        // Needs a non-null sprite; its position is clamped against the base corner before the
        // object is marked released.
        clampPosition(sprite.getX(), sprite.getY(), baseX, baseY);
        activate();
    }

    public final boolean isTriggered() {
        // A disabled object always counts as triggered; a sticky one needs held, and any other
        // needs pressed or released.
        return !enabled || (sticky && held)
                || (!sticky && (pressed || released));
    }

    public void dispose() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
        listener = null;
    }
}
