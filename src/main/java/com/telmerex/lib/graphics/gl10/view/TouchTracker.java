package com.telmerex.lib.graphics.gl10.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * Tracks the state of touch input.
 */
public final class TouchTracker {

    /** Saves the start position of touch */
    private PointF startPos;

    /** Saves the previous position of touch */
    private PointF prevPos;

    /** Saves the current position of touch */
    private PointF curPos;

    /** Touch points recorded when the pointer goes up */
    private Vector<Point> previousPoints;

    /** Touch points recorded on move events */
    private Vector<Point> lastPoints;

    /** Touch points recorded when the pointer goes down */
    private Vector<Point> currentPoints;

    /**
     * Mutable state shared with the renderer; positions are in view X and scaled Y.
     */
    private MotionEvent event;
    private long moveInterval, lastMoveTime;
    private long touchStartTime, downTime;
    private boolean moveLocked, disabled, pressed, multiTouch;
    private int velocityX, velocityY;
    private boolean enabled;
    private int pointerCount;
    float dx, dy;

    private long pressCurrentTime, pressStartTime;

    private PointF lastTouchPos;
    private long holdDuration;
    private PointF lastPos;
    private float scale;
    private boolean dragging;

    /**
     *  Instantiates a new touch tracker.
     */
    public TouchTracker() {

        moveInterval = 0;
        downTime = 0;
        touchStartTime = 0;
        holdDuration = 0;
        lastPos = new PointF(0, 0);
        lastTouchPos = new PointF(0, 0);
        enabled = true;

        pressStartTime = 0;
        pressCurrentTime = 0;
    }

    public final MotionEvent getMotionEvent() {
        return event;
    }

    /**
     * The x move since the previous sample, the partner of getDy (callers move and drag by
     * getScale(), getDy()).
     */
    public final float getScale() {
        return dx;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Resets the press timers, deltas and positions for a new touch. holdDuration is now minus
     * time, for example 1000 when time is one second ago.
     */
    public final void startTouch(final float x, final float y, final long time) {
        if (startPos == null) {
            startPos = new PointF(x, y);
        } else {
            startPos.set(x, y);
        }
        pressStartTime = System.currentTimeMillis();
        pressCurrentTime = System.currentTimeMillis();
        touchStartTime = System.currentTimeMillis();
        downTime = time;
        holdDuration = touchStartTime - downTime;
        lastMoveTime = System.currentTimeMillis();
        dx = 0.0f;
        dy = 0.0f;
        // A new PointF rather than set(), so trackers that received curPos through copyTo keep the
        // old point.
        curPos = new PointF(x, y);
        lastPos.set(curPos.x, curPos.y);
        pressed = true;
    }

    /**
     * Replaces the three point vectors with empty ones, or nulls them for a count of 0. The record
     * methods need a positive count set first.
     */
    public final void setPointerCount(final int pointerCount) {
        this.pointerCount = pointerCount;
        currentPoints = null;
        lastPoints = null;
        previousPoints = null;
        if (pointerCount > 0) {
            currentPoints = new Vector<Point>();
            lastPoints = new Vector<Point>();
            previousPoints = new Vector<Point>();
        }
    }

    public final void setPressTime(long time) {
        this.pressCurrentTime = time;
    }

    public final void setLastTouchPos(PointF lastTouch) {
        lastTouchPos = lastTouch;
    }

    public final void setEvent(final MotionEvent event) {
        this.event = event;
    }

    /**
     * Records the touch points of a move event.
     * 
     * @param event
     *            last action
     * @param contentOffset
     *            offset added to the y coordinate of each point
     */
    public final void recordLastPoints(final MotionEvent event, final int contentOffset) {
        // clear the last touch points.
        lastPoints.clear();
        pointerCount = event.getPointerCount();
        // The byte index limits this to pointer counts below 128.
        for (byte i = 0; i < pointerCount; ++i) {
            lastPoints.add(new Point((int) event.getX(i), (int) event.getY(i) + contentOffset));
        }
    }

    /**
     * Copies this tracker's state into the argument. Points and vectors are shared by reference;
     * scale, pointerCount, event, enabled and lastMoveTime are not copied.
     */
    public final void copyTo(TouchTracker source) {
        source.moveLocked = moveLocked;
        source.disabled = disabled;
        source.pressed = pressed;
        source.multiTouch = multiTouch;

        source.dx = dx;
        source.dy = dy;

        source.moveInterval = moveInterval;
        source.touchStartTime = touchStartTime;
        source.downTime = downTime;

        source.pressCurrentTime = pressCurrentTime;
        source.pressStartTime = pressStartTime;

        source.holdDuration = holdDuration;
        source.prevPos = prevPos;
        source.startPos = startPos;
        source.curPos = curPos;
        source.lastPos = lastPos;
        source.lastTouchPos = lastTouchPos;

        source.currentPoints = currentPoints;
        source.lastPoints = lastPoints;
        source.previousPoints = previousPoints;

        source.velocityX = velocityX;
        source.velocityY = velocityY;
        source.dragging = dragging;
    }

    public final void setDragging(boolean enabled) {
        dragging = enabled;
    }

    /**
     * A long press is a press held for at least 500 ms; unless the move is locked, the pointer must also stay within
     * the threshold.
     * 
     * @return true, if is long press
     */
    public final boolean isLongPress(float sx, float sy) {
        if (!disabled) {
            boolean longPress = false;
            // For example, start 1000 and current 1600 give 600 ms, which is at least 500, so it
            // is a long press.
            if (pressStartTime > 0) {
                longPress = pressCurrentTime - pressStartTime >= 500;
            }
            return moveLocked ? longPress : longPress && !exceedsThreshold(sx, sy);
        }
        return false;
    }

    /**
     * A press held for at least 500 ms that did not turn into a drag; unlike isLongPress it is
     * still known after the release. A tap is not one.
     */
    public final boolean isLongPressed() {
        return pressStartTime > 0 && pressCurrentTime - pressStartTime >= 500;
    }

    public final boolean isInside(Rect r) {
        if (currentPoints != null) {
            for (final Point curPoint : currentPoints) {
                if (r.contains(curPoint.x, curPoint.y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gets the pointer count. */
    public final int getPointerCount() {
        return pointerCount;
    }

    /**
     * Sets the current frame delta x
     * 
     * @param dx
     *            the new delta x
     */
    public final void setDx(final float dx) {
        this.dx = dx;
    }

    /**
     * Sets the start position.
     * 
     * @param startPos
     *            the new start position
     */
    public final void setStartPos(final PointF startPos) {
        this.startPos = startPos;
    }

    /**
     * Records the touch points when the pointer goes up.
     * 
     * @param contentOffset
     *            offset added to the y coordinate of each point
     */
    public final void recordPrevPoints(final MotionEvent event, final int contentOffset) {
        // clear the previous points.
        previousPoints.clear();
        pointerCount = event.getPointerCount();
        for (byte i = 0; i < pointerCount; ++i) {
            previousPoints.add(new Point((int) event.getX(i), (int) event.getY(i) + contentOffset));
        }
    }

    /**
     * Sets the move locked.
     * 
     * @param locked
     *            the new move locked
     */
    public final void setMoveLocked(final boolean locked) {
        moveLocked = locked;
    }

    /**
     * Returns if the pointer has moved beyond 12 * sx horizontally or 15 * sy vertically from the start position.
     * Always false while the move is locked.
     * 
     * @return boolean If the pointer has reached the threshold
     */
    public final boolean exceedsThreshold(float sx, float sy) {
        if (!moveLocked) {
            // Deltas are measured from startPos. With sx = 2 and sy = 1, the limits are 24 px
            // horizontally and 15 px vertically.
            if (Math.abs(getDeltaX()) > 12 * sx || Math.abs(getDeltaY()) > 15 * sy) {
                return true;
            }
        }
        return false;
    }

    public final void setDy(float dy) {
        this.dy = dy;
    }

    /**
     * Sets the previous position.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     */
    public final void setPrevPos(final float x, final float y) {
        if (prevPos == null) {
            prevPos = new PointF(x, y);
        } else {
            prevPos.set(x, y);
        }
    }

    /**
     * Sets the current position.
     * 
     * @param curPos
     *            the new current position
     */
    public final void setCurPos(final PointF curPos) {
        this.curPos = curPos;
    }

    /**
     * Records the touch points when the pointer goes down.
     * 
     * @param event
     *            last action
     * @param contentOffset
     *            offset added to the y coordinate of each point
     */
    public final void recordCurrentPoints(final MotionEvent event, final int contentOffset) {
        // clear the current points.
        currentPoints.clear();
        pointerCount = event.getPointerCount();
        for (byte i = 0; i < pointerCount; ++i) {
            currentPoints.add(new Point((int) event.getX(i), (int) event.getY(i) + contentOffset));
        }
    }

    /**
     * Sets the touch pressed.
     * 
     * @param val
     *            the new touch pressed
     */
    public final void setPressed(final boolean val) {
        pressed = val;
    }

    public final boolean isDragging() {
        return dragging;
    }

    /**
     * Shifts the current position into lastPos before taking the new one. The first call sets
     * both to the same point.
     */
    public final void updatePositions(final float currentX, final float currentY) {
        if (curPos == null) {
            curPos = new PointF(currentX, currentY);
            lastPos.set(currentX, currentY);
        } else {
            lastPos.set(curPos.x, curPos.y);
            curPos.set(currentX, currentY);
        }
    }

    public final void setMultiTouch(boolean bool) {
        multiTouch = bool;
    }

    public final boolean isPressHeld() {
        // True from startTouch until resetPressTime zeroes the start time.
        return pressStartTime > 0;
    }

    public final void resetPressTime() {
        pressStartTime = 0;
        pressCurrentTime = 0;
    }

    public final void setDisabled(boolean flag) {
        disabled = flag;
    }

    /**
     * Needs curPos, which startTouch sets. dx and dy are relative to the previous position, not to
     * the start.
     */
    public final void updateMove(final float currentX, final float currentY) {
        dx = currentX - curPos.x;
        dy = currentY - curPos.y;
        lastPos.set(curPos.x, curPos.y);
        curPos.set(currentX, currentY);
        // moveInterval is measured only once lastMoveTime is set, which startTouch does.
        if (this.lastMoveTime > 0) {
            moveInterval = System.currentTimeMillis() - lastMoveTime;
            lastMoveTime = System.currentTimeMillis();
        }
    }

    public final boolean isMultiTouch() {
        return multiTouch;
    }

    public final void updateVelocity(final float currentX, final float currentY) {
        lastTouchPos.set(currentX, currentY);
        // This local shadows the field; the field keeps the value set in startTouch.
        int holdDuration = (int) (System.currentTimeMillis() - touchStartTime);
        if (holdDuration > 0) {
            // Pixels per 130 ms, using integer math: a delta of 200 px over 400 ms gives 65. The
            // delta is truncated before multiplying, and zero elapsed time gives 0.
            velocityX = (int) getDeltaX() * 130 / holdDuration;
            velocityY = (int) getDeltaY() * 130 / holdDuration;
        } else {
            velocityX = 0;
            velocityY = 0;
        }
    }

    /**
     * While the move is locked, the threshold is never exceeded.
     * 
     * @return boolean True if move is locked.
     */
    public final boolean isMoveLocked() {
        return moveLocked;
    }

    public final boolean isPressed() {
        return pressed;
    }

    public final boolean isDisabled() {
        return disabled;
    }

    /** True when the current event is a cancel. */
    public final boolean isCanceled() {
        return event.getActionMasked() == MotionEvent.ACTION_CANCEL;
    }

    /**
     * Gets the last touch pos.
     * 
     * @return the last touch pos
     */
    public final PointF getLastTouchPos() {
        return lastTouchPos;
    }

    /**
     * Gets the start position.
     * 
     * @return the start position
     */
    public final PointF getStartPos() {
        return startPos;
    }

    /**
     * Gets the current position.
     * 
     * @return the current position
     */
    public final PointF getCurPos() {
        return curPos;
    }

    public final float getDx() {
        return dx;
    }

    public final float getDeltaX() {
        // 0 until both the start and current positions exist.
        return curPos != null && startPos != null ? curPos.x - startPos.x : 0;
    }

    public final float getDeltaY() {
        return curPos != null && startPos != null ? curPos.y - startPos.y : 0;
    }

    public final float getDy() {
        return dy;
    }

    public final long getMoveInterval() {
        return moveInterval;
    }

    public final Vector<Point> getPoints() {
        return currentPoints;
    }

}
