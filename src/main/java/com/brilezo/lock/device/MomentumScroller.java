package com.brilezo.lock.device;

import android.graphics.PointF;
import android.graphics.RectF;

import com.telmerex.lib.graphics.gl10.view.TouchTracker;

/**
 * Horizontal scroller of the DIY bars: a drag inside the bounds moves the row, a release flings it
 * on with friction. The offset runs from -maxScroll to 0. Every touch step inside the bounds is
 * passed to the listener, which hands it to its items; once the gesture is a drag it is passed as
 * intercepted. The listener hears onStart when a touch goes down inside the bounds, onStop when
 * that touch becomes a drag (pending presses are cancelled there) and onDestroy when the row
 * comes to rest after a drag. A touch that starts inside the bounds belongs to the scroller: it
 * reports it consumed, so owners that hand taps to their tiles themselves (FontListView) do so.
 */
public final class MomentumScroller {

    /** Distance in pixels a finger must move before the touch becomes a drag. */
    private static final float TOUCH_SLOP = 12.0f;
    /** Share of the fling speed kept from one frame to the next. */
    private static final float FRICTION = 0.9f;
    /** Speed in pixels per frame under which a fling stops. */
    private static final float MIN_VELOCITY = 0.5f;

    private OverlayCallback listener;
    private final RectF bounds = new RectF();
    private float maxScroll;
    private boolean scrollable;
    private float offset;
    private float velocity;
    private boolean tracking;
    private boolean dragging;
    private boolean flinging;
    private float lastX;
    private long lastTime;

    public MomentumScroller() {
    }

    public void setListener(OverlayCallback listener) {
        this.listener = listener;
    }

    public void setBounds(RectF bounds) {
        this.bounds.set(bounds);
    }

    /**
     * Sets how far the row can scroll; a row that is not scrollable goes back to offset 0.
     */
    public void setTopBound(float maxScroll, boolean scrollable) {
        this.maxScroll = Math.max(0.0f, maxScroll);
        this.scrollable = scrollable;
        if (!scrollable) {
            this.offset = 0.0f;
            this.velocity = 0.0f;
            this.flinging = false;
        } else {
            this.offset = clamp(this.offset);
        }
    }

    public float getOffset() {
        return this.offset;
    }

    public float getScrollOffset() {
        return this.offset;
    }

    /**
     * Runs the fling one frame on; tells the listener when the row comes to rest.
     */
    public void animateStep() {
        if (!this.flinging) {
            return;
        }
        float next = clamp(this.offset + this.velocity);
        boolean hitEdge = next != this.offset + this.velocity;
        this.offset = next;
        this.velocity *= FRICTION;
        if (hitEdge || Math.abs(this.velocity) < MIN_VELOCITY) {
            this.velocity = 0.0f;
            this.flinging = false;
            if (this.listener != null) {
                this.listener.onDestroy();
            }
        }
    }

    /**
     * Takes one touch step: down (move locked), move (pressed) or up (disabled).
     *
     * @return true for every step of a touch that started inside the bounds
     */
    public boolean onTouchEvent(TouchTracker tracker) {
        PointF pos = tracker.getCurPos();
        if (pos == null) {
            return false;
        }
        if (tracker.isMoveLocked()) {
            PointF start = tracker.getStartPos() != null ? tracker.getStartPos() : pos;
            this.tracking = this.bounds.contains(start.x, start.y);
            if (!this.tracking) {
                return false;
            }
            if (this.flinging) {
                this.flinging = false;
                this.velocity = 0.0f;
                if (this.listener != null) {
                    this.listener.onDestroy();
                }
            }
            this.dragging = false;
            this.lastX = pos.x;
            this.lastTime = System.currentTimeMillis();
            if (this.listener != null) {
                this.listener.onStart();
            }
            dispatch(tracker, false);
            return true;
        }
        if (!this.tracking) {
            return false;
        }
        if (tracker.isDisabled()) {
            this.tracking = false;
            if (!this.dragging) {
                dispatch(tracker, false);
                return true;
            }
            dispatch(tracker, true);
            this.dragging = false;
            this.flinging = this.velocity != 0.0f;
            if (!this.flinging && this.listener != null) {
                this.listener.onDestroy();
            }
            return true;
        }
        if (!this.dragging) {
            PointF start = tracker.getStartPos() != null ? tracker.getStartPos() : pos;
            if (this.scrollable && Math.abs(pos.x - start.x) > TOUCH_SLOP) {
                this.dragging = true;
                // The row follows the finger from where it crossed the slop.
                this.lastX = start.x + (pos.x > start.x ? TOUCH_SLOP : -TOUCH_SLOP);
                this.velocity = 0.0f;
                if (this.listener != null) {
                    this.listener.onStop();
                }
            } else {
                dispatch(tracker, false);
                return true;
            }
        }
        float dx = pos.x - this.lastX;
        long now = System.currentTimeMillis();
        // The fling speed is the last move step spread over 16 ms frames.
        long frames = Math.max(1L, (now - this.lastTime) / 16L);
        this.velocity = dx / frames;
        this.lastX = pos.x;
        this.lastTime = now;
        this.offset = clamp(this.offset + dx);
        dispatch(tracker, true);
        return true;
    }

    private boolean dispatch(TouchTracker tracker, boolean intercepted) {
        return this.listener != null && this.listener.onDispatch(tracker, intercepted);
    }

    private float clamp(float value) {
        if (value > 0.0f) {
            return 0.0f;
        }
        if (value < -this.maxScroll) {
            return -this.maxScroll;
        }
        return value;
    }
}
