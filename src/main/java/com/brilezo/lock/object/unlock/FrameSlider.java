/*
 * Drag-driven frame animation along a slide path from (startX,startY) to (endX,endY).
 * handleTouch() maps the finger's distance along the path to a target frame taken from frameLink's
 * getSpFrame() list. update() moves the player one frame per call toward that target, and
 * transitionTo() switches actions between idle, forward drag, the far-end limit and backward drag.
 * Reaching the far end starts one ScrollCallback pass and adds the action links; scroll end and
 * reset remove them. All setters must run before touches arrive, since handleTouch reads frameLink
 * and frameStep without null checks.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.object.callback.ScrollCallback;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.FrameLinkBean;

import java.math.BigDecimal;

import javax.microedition.khronos.opengles.GL10;

public final class FrameSlider {
    /**
     * A finger move under this many pixels on both axes never counts as a reversal.
     */
    private static final float MOVE_TOLERANCE = 5.0F;
    /**
     * Angles are converted to degrees as atan2 times RADIAN_RATIO divided by this value.
     */
    private static final double RADIAN_DIVISOR = 3.14;
    private static final double RADIAN_RATIO = 180.0;
    /**
     * Any code not listed here does nothing in each of the three state switches.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_DRAG_BACKWARD = 7;
    private static final int STATE_DRAG_END = 8;
    private static final int STATE_DRAG_START = 3;
    private static final int STATE_DRAG_STOP = 4;
    private static final int STATE_FORWARD = 1;
    private static final int STATE_FORWARD_END = 2;
    private static final int STATE_REACH_LIMIT = 20003;
    private static final int STATE_REACH_LOW_LIMIT = 5;
    private static final int STATE_REACH_TOP_LIMIT = 6;
    private static final int STATE_REVERSE = 9;
    /**
     * Handed to the controller when the far end is reached, and handed back when reset or a scroll
     * end removes them.
     */
    private ActionLinkBean[] actionLinks;
    /**
     * For endFrame, idleFrame, bounceFrame, altFrame and disabledFrame, the value -1 skips that
     * stage and moves to another state.
     */
    private int altFrame;
    private int bounceFrame;
    private int currentFrame;
    private int disabledFrame;
    /**
     * Distance along the path for each entry in the getSpFrame() list.
     */
    private float frameStep;
    /**
     * Target frame that update() steps toward; frameOffset records the frame actually shown.
     */
    private int frameValue;
    private FrameLinkBean frameLink;
    private int hitFrame;
    /**
     * True from onScrollStart until onScrollEnd, so each callback is sent only once per pass.
     */
    private boolean pending;
    private int segmentIndex;
    private int startFrame;
    private int endFrame;
    private int loopFrame;
    private int idleFrame;
    private int frameOffset;
    /**
     * Compared in update() with the density argument while the slider is at one of the limit
     * states.
     */
    private int thresholdHigh;
    private int thresholdLow;
    /**
     * touchArea starts a forward drag; secondaryArea completes a forward drag and starts a
     * backward one.
     */
    private RectF touchArea;
    private RectF secondaryArea;
    protected Sprite player;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private int state;
    private FrameLinkCallback controller;
    private ScrollCallback listener;
    /**
     * Previous finger position, used to detect a reversal between successive move events.
     */
    float downX = 0.0f;
    float downY = 0.0f;

    /**
     * 调用transitionTo(STATE_DEFAULT)重置为默认状态，并通知移除动作链接
     */
    public final void reset() {
        transitionTo(STATE_DEFAULT);
        dispatchActionLinks(actionLinks);
    }

    /**
     * Sets state and then applies that state's entry action. When player is null, most cases only
     * update state. Falling through to another state uses the loop, so STATE_REACH_TOP_LIMIT
     * without disabledFrame can pass through REACH_LIMIT into FORWARD_END in a single call.
     */
    private void transitionTo(int newState) {
        // 某些状态没有对应的动作时会转入其他状态，循环重新处理
        while (true) {
            state = newState;
            switch (newState) {
                case STATE_DEFAULT:
                    pending = false;
                    if (player != null) {
                        player.setAction(startFrame);
                    }
                    break;
                case STATE_FORWARD:
                    if (player != null) {
                        player.setAction(loopFrame);
                        frameOffset = 0;
                        frameValue = 0;
                    }
                    break;
                case STATE_FORWARD_END:
                    if (player != null) {
                        player.setAction(currentFrame);
                        // This mirrors drag progress: with 30 frames and frameOffset 10,
                        // currentFrame starts at frame 19, clamped to the range 0..29.
                        int frame = player.getFrameCount() - 1 - frameOffset;
                        if (frame < 0) {
                            frame = 0;
                        } else if (frame >= player.getFrameCount()) {
                            frame = player.getFrameCount() - 1;
                        }
                        player.setFrame(frame);
                    }
                    // The scroll pass ends here, and the listener is told once. The action links
                    // are removed only when a listener is set.
                    if (pending) {
                        pending = false;
                        if (listener != null) {
                            listener.onScrollEnd();
                            dispatchActionLinks(actionLinks);
                        }
                    }
                    break;
                case STATE_DRAG_START:
                    // Without endFrame the drag starts forward at once.
                    if (endFrame != -1) {
                        if (player != null) {
                            player.setAction(endFrame);
                        }
                        break;
                    }
                    newState = STATE_FORWARD;
                    continue;
                case STATE_DRAG_STOP:
                    if (player != null) {
                        // Without idleFrame, the nested call leaves state as FORWARD_END and
                        // clears pending itself, so the check below then finds nothing to do.
                        if (idleFrame != -1) {
                            player.setAction(idleFrame);
                        } else {
                            transitionTo(STATE_FORWARD_END);
                        }
                    }
                    if (pending) {
                        pending = false;
                        if (listener != null) {
                            listener.onScrollEnd();
                            dispatchActionLinks(actionLinks);
                        }
                    }
                    break;
                case STATE_REACH_LOW_LIMIT:
                    if (player != null) {
                        player.setAction(hitFrame);
                    }
                    break;
                // Without disabledFrame the limit stage is entered again instead.
                case STATE_REACH_TOP_LIMIT:
                    if (player != null) {
                        if (disabledFrame != -1) {
                            player.setAction(disabledFrame);
                            break;
                        }
                        newState = STATE_REACH_LIMIT;
                        continue;
                    }
                    break;
                // The backward drag reuses currentFrame, starting from frame 0 with a target of 0.
                case STATE_DRAG_BACKWARD:
                    if (player != null) {
                        player.setAction(currentFrame);
                        frameOffset = 0;
                        frameValue = 0;
                        segmentIndex = 0;
                    }
                    break;
                case STATE_DRAG_END:
                    if (player != null) {
                        player.setAction(loopFrame);
                        // Same mirroring as FORWARD_END, but applied to loopFrame.
                        int frame = player.getFrameCount() - 1 - frameOffset;
                        if (frame < 0) {
                            frame = 0;
                        } else if (frame >= player.getFrameCount()) {
                            frame = player.getFrameCount() - 1;
                        }
                        player.setFrame(frame);
                    }
                    break;
                // Without altFrame the slider returns straight to idle.
                case STATE_REVERSE:
                    if (player != null) {
                        if (altFrame != -1) {
                            player.setAction(altFrame);
                            break;
                        }
                        newState = STATE_DEFAULT;
                        continue;
                    }
                    break;
                case STATE_REACH_LIMIT:
                    // A scroll pass starts only once, so re-entering from REACH_LOW_LIMIT sends no
                    // second onScrollStart.
                    if (listener != null && !pending) {
                        pending = true;
                        listener.onScrollStart();
                    }
                    // Without bounceFrame the slider goes straight to the playback in FORWARD_END.
                    if (bounceFrame == -1) {
                        newState = STATE_FORWARD_END;
                        continue;
                    }
                    if (player != null) {
                        player.setAction(bounceFrame);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * 更新当前的帧动画
     */
    public final void update(double densityLocation) {
        if (player == null) {
            return;
        }
        // The density argument matters only in the two limit cases below.
        switch (state) {
            case STATE_DEFAULT:
            case STATE_REACH_TOP_LIMIT:
                player.update();
                break;

            case STATE_FORWARD:
            case STATE_DRAG_BACKWARD:
                // Moves one frame per call toward frameValue, so going from frame 2 to a target of
                // 5 takes three calls.
                if (player.getFrame() > frameValue) {
                    player.setFrame(player.getFrame() - 1);
                } else if (player.getFrame() < frameValue) {
                    player.setFrame(player.getFrame() + 1);
                }
                frameOffset = player.getFrame();
                break;

            case STATE_FORWARD_END:
            case STATE_DRAG_START:
            case STATE_DRAG_STOP:
            case STATE_DRAG_END:
            case STATE_REVERSE:
                // Finished one-shot actions chain as follows: DRAG_START goes to FORWARD,
                // FORWARD_END to REVERSE and then DEFAULT, DRAG_STOP to DRAG_BACKWARD, and
                // DRAG_END to REACH_LIMIT.
                if (player.isFinished()) {
                    if (state == STATE_DRAG_END) {
                        transitionTo(STATE_REACH_LIMIT);
                    } else if (state == STATE_DRAG_STOP) {
                        transitionTo(STATE_DRAG_BACKWARD);
                    } else if (state == STATE_DRAG_START) {
                        transitionTo(STATE_FORWARD);
                    } else if (state == STATE_FORWARD_END) {
                        transitionTo(STATE_REVERSE);
                    } else {
                        transitionTo(STATE_DEFAULT);
                    }
                } else {
                    player.update();
                }
                break;

            case STATE_REACH_LOW_LIMIT:
            case STATE_REACH_LIMIT:
                player.update();
                // Example with thresholds 50 and 20: density 60 enters TOP_LIMIT, 30 enters
                // LOW_LIMIT, and 10 moves LOW_LIMIT back to REACH_LIMIT. The high threshold is
                // checked first, so if it is below the low one, LOW_LIMIT is never reached.
                if (densityLocation >= thresholdHigh) {
                    transitionTo(STATE_REACH_TOP_LIMIT);
                } else if (densityLocation >= thresholdLow) {
                    transitionTo(STATE_REACH_LOW_LIMIT);
                } else if (state == STATE_REACH_LOW_LIMIT) {
                    transitionTo(STATE_REACH_LIMIT);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Cuts toward zero at four decimals, so 12.34567 becomes 12.3456 before the float conversion.
     */
    private static float roundToFourDecimals(double radian) {
        BigDecimal bigDecimal = new BigDecimal(radian);
        bigDecimal = bigDecimal.setScale(4, BigDecimal.ROUND_DOWN);
        return bigDecimal.floatValue();
    }

    /**
     * Handles one touch event according to the current state. Most branches that change state
     * return false, while drag updates return true.
     */
    final boolean handleTouch(TouchTracker touchTracker) {
        boolean flag = true;
        switch (state) {
            case STATE_DEFAULT:
                // A touch that starts in touchArea records the down point and begins the drag.
                if (touchArea == null || !touchArea.contains((int) touchTracker.getStartPos().x, (int) touchTracker.getStartPos().y)) {
                    return false;
                }
                downX = touchTracker.getStartPos().x;
                downY = touchTracker.getStartPos().y;
                transitionTo(STATE_DRAG_START);
                return flag;

            case STATE_FORWARD: {
                if (touchArea == null) {
                    return false;
                }
                // A touch that starts outside touchArea breaks out to the FORWARD_END fallback at
                // the end of the method.
                if (!touchArea.contains((int) touchTracker.getStartPos().x, (int) touchTracker.getStartPos().y)) {
                    break;
                }
                // An isDisabled event before any scroll pass plays the animation back and notifies
                // the frame link.
                if (touchTracker.isDisabled() && !pending) {
                    transitionTo(STATE_FORWARD_END);
                    notifyFrameLink();
                    return flag;
                }
                if (!touchTracker.isDragging() || secondaryArea == null) {
                    return flag;
                }
                // Dragging into secondaryArea completes the slide. It targets the last
                // getSpFrame() entry, enters the limit stage and adds the action links.
                if (secondaryArea.contains((int) touchTracker.getCurPos().x, (int) touchTracker.getCurPos().y)) {
                    // getSpFrame() must have at least one entry here, or the index becomes -1 and
                    // the array read fails.
                    segmentIndex = frameLink.getSpFrame().length - 1;
                    frameValue = frameLink.getSpFrame()[segmentIndex];
                    frameOffset = frameValue;
                    transitionTo(STATE_REACH_LIMIT);
                    if (controller != null && actionLinks != null) {
                        controller.onActionLinksAdded(actionLinks);
                    }
                    return flag;
                }
                // On a vertical path the index is distance divided by frameStep, minus one, then
                // truncated toward zero. With frameStep 40, 130 px gives 2, any distance under 80
                // px gives 0, and only 0 px gives -1, which targets frame 0.
                if (startX == endX) {
                    float curY = touchTracker.getCurPos().y;
                    if (curY >= Math.min(startY, endY) && curY <= Math.max(startY, endY)) {
                        segmentIndex = (int) (Math.abs(startY - curY) / frameStep - 1.0F);
                        if (segmentIndex == -1) {
                            frameValue = 0;
                        } else if (segmentIndex >= frameLink.getSpFrame().length) {
                            segmentIndex = frameLink.getSpFrame().length - 1;
                        }
                        if (segmentIndex != -1) {
                            frameValue = frameLink.getSpFrame()[segmentIndex];
                        }
                        // The controller receives every computed index, including -1.
                        if (controller != null) {
                            controller.onFrameLinkedAt(frameLink, segmentIndex);
                        }
                    }
                    return flag;
                }
                if (startY == endY) {
                    float curX = touchTracker.getCurPos().x;
                    // A horizontal path works the same way, using x distances; a finger outside
                    // the span changes nothing but still returns true.
                    if (curX >= Math.min(startX, endX) && curX <= Math.max(startX, endX)) {
                        segmentIndex = (int) (Math.abs(startX - curX) / frameStep - 1.0F);
                        if (segmentIndex == -1) {
                            frameValue = 0;
                        } else if (segmentIndex >= frameLink.getSpFrame().length) {
                            segmentIndex = frameLink.getSpFrame().length - 1;
                        }
                        if (segmentIndex != -1) {
                            frameValue = frameLink.getSpFrame()[segmentIndex];
                        }
                        if (controller != null) {
                            controller.onFrameLinkedAt(frameLink, segmentIndex);
                        }
                    }
                    return flag;
                }
                float curPosX = touchTracker.getCurPos().x;
                float curPosY = touchTracker.getCurPos().y;
                boolean isDraggingSucceeded;
                // 手指明显朝滑动轨迹的反方向移动时视为拖动失败
                if ((startX > endX && startY > endY) || (startX < endX && startY < endY)) {
                    isDraggingSucceeded = !(((downX < curPosX && downY > curPosY) || (downX > curPosX && downY < curPosY))
                            && (Math.abs(downX - curPosX) >= MOVE_TOLERANCE || Math.abs(downY - curPosY) >= MOVE_TOLERANCE));
                } else {
                    isDraggingSucceeded = !(((downX < curPosX && downY < curPosY) || (downX > curPosX && downY > curPosY))
                            && (Math.abs(downX - curPosX) >= MOVE_TOLERANCE || Math.abs(downY - curPosY) >= MOVE_TOLERANCE));
                }
                // Both angles are in degrees, from the start point to the finger and along the
                // path. If they differ by more than 20, the frame target is left unchanged.
                float angle = (float) (Math.atan2(curPosY - startY, curPosX - startX) * RADIAN_RATIO / RADIAN_DIVISOR);
                float standardAngle = (float) (Math.atan2(endY - startY, endX - startX) * RADIAN_RATIO / RADIAN_DIVISOR);
                boolean withinAngle = !(isDraggingSucceeded
                        && 20.0F < Math.abs(roundToFourDecimals(angle) - roundToFourDecimals(standardAngle)));
                // The down point moves with each event, so a reversal is judged against the
                // previous move, not the first touch.
                downX = curPosX;
                downY = curPosY;
                // A reversal cancels the forward drag, and the touch is not consumed.
                if (!isDraggingSucceeded) {
                    transitionTo(STATE_FORWARD_END);
                    notifyFrameLink();
                    return false;
                }
                if (withinAngle) {
                    // Here the minus one comes after truncation, so with frameStep 40, 30 px gives
                    // -1 (frame 0) and 130 px gives 2.
                    segmentIndex = (int) ((int) Math.sqrt((curPosX - startX) * (curPosX - startX) + (curPosY - startY) * (curPosY - startY)) / frameStep) - 1;
                    if (segmentIndex == -1) {
                        frameValue = 0;
                    } else if (segmentIndex >= frameLink.getSpFrame().length) {
                        segmentIndex = frameLink.getSpFrame().length - 1;
                        frameValue = frameLink.getSpFrame()[segmentIndex];
                    }
                    if (segmentIndex != -1) {
                        frameValue = frameLink.getSpFrame()[segmentIndex];
                    }
                    if (controller != null) {
                        controller.onFrameLinkedAt(frameLink, segmentIndex);
                    }
                }
                return flag;
            }

            // While the start animation plays, an isDisabled event returns to idle and any other
            // event is ignored.
            case STATE_DRAG_START:
                if (touchTracker.isDisabled()) {
                    transitionTo(STATE_DEFAULT);
                }
                return false;

            case STATE_DRAG_STOP:
                // A drag that starts inside secondaryArea pulls the slider back; releasing without
                // dragging returns to the limit stage.
                if (secondaryArea != null && secondaryArea.contains((int) touchTracker.getStartPos().x, (int) touchTracker.getStartPos().y)) {
                    if (touchTracker.isDragging()) {
                        transitionTo(STATE_DRAG_BACKWARD);
                        return false;
                    }
                    if (touchTracker.isDisabled()) {
                        transitionTo(STATE_REACH_LIMIT);
                    }
                }
                return false;

            case STATE_REACH_LOW_LIMIT:
            case STATE_REACH_TOP_LIMIT:
            case STATE_REACH_LIMIT:
                if (secondaryArea != null) {
                    // At the limit, a touch that starts in secondaryArea records the down point
                    // and begins a pull back.
                    if (secondaryArea.contains((int) touchTracker.getStartPos().x, (int) touchTracker.getStartPos().y)) {
                        downX = touchTracker.getStartPos().x;
                        downY = touchTracker.getStartPos().y;
                        transitionTo(STATE_DRAG_STOP);
                        return false;
                    }
                    // Setting frameOffset to the last frame makes FORWARD_END, reached through the
                    // break below, start currentFrame at frame 0.
                    if (touchTracker.isMoveLocked() && !touchTracker.isDragging()) {
                        player.setAction(currentFrame);
                        frameOffset = player.getFrameCount() - 1;
                        break;
                    }
                }
                return false;

            // The backward drag mirrors the forward one, measuring from the end point with start
            // and end swapped.
            case STATE_DRAG_BACKWARD: {
                if (secondaryArea == null) {
                    return false;
                }
                // A touch that did not start in secondaryArea ends the backward drag.
                if (!secondaryArea.contains((int) touchTracker.getStartPos().x, (int) touchTracker.getStartPos().y)) {
                    transitionTo(STATE_DRAG_END);
                    return false;
                }
                // When no scroll pass is pending, an isDisabled event also ends it, but consumes
                // the touch.
                if (touchTracker.isDisabled() && !pending) {
                    transitionTo(STATE_DRAG_END);
                    return flag;
                }
                if (!touchTracker.isDragging() || touchArea == null) {
                    return flag;
                }
                // Reaching touchArea completes the return. frameOffset is flipped because
                // FORWARD_END subtracts it from the last frame: with 30 frames, offset 12 becomes
                // 18, and playback starts at frame 11.
                if (touchArea.contains((int) touchTracker.getCurPos().x, (int) touchTracker.getCurPos().y)) {
                    frameOffset = player.getFrameCount() - frameOffset;
                    transitionTo(STATE_FORWARD_END);
                    return flag;
                }
                // The axis cases here do not notify the controller, unlike the forward drag.
                if (startX == endX) {
                    float curY = touchTracker.getCurPos().y;
                    if (curY >= Math.min(startY, endY) && curY <= Math.max(startY, endY)) {
                        segmentIndex = (int) (Math.abs(endY - curY) / frameStep - 1.0F);
                        if (segmentIndex == -1) {
                            frameValue = 0;
                        } else if (segmentIndex >= frameLink.getSpFrame().length) {
                            segmentIndex = frameLink.getSpFrame().length - 1;
                        }
                        if (segmentIndex != -1) {
                            frameValue = frameLink.getSpFrame()[segmentIndex];
                        }
                    }
                    return flag;
                }
                if (startY == endY) {
                    float curX = touchTracker.getCurPos().x;
                    if (curX >= Math.min(startX, endX) && curX <= Math.max(startX, endX)) {
                        segmentIndex = (int) (Math.abs(endX - curX) / frameStep - 1.0F);
                        if (segmentIndex == -1) {
                            frameValue = 0;
                        } else if (segmentIndex >= frameLink.getSpFrame().length) {
                            segmentIndex = frameLink.getSpFrame().length - 1;
                        }
                        if (segmentIndex != -1) {
                            frameValue = frameLink.getSpFrame()[segmentIndex];
                        }
                    }
                    return flag;
                }
                float curPosX = touchTracker.getCurPos().x;
                float curPosY = touchTracker.getCurPos().y;
                boolean isDraggingSucceeded;
                // 手指明显朝滑动轨迹的反方向移动时视为拖动失败
                if ((startX > endX && startY > endY) || (startX < endX && startY < endY)) {
                    isDraggingSucceeded = !(((downX < curPosX && downY > curPosY) || (downX > curPosX && downY < curPosY))
                            && (Math.abs(downX - curPosX) >= MOVE_TOLERANCE || Math.abs(downY - curPosY) >= MOVE_TOLERANCE));
                } else {
                    isDraggingSucceeded = !(((downX < curPosX && downY < curPosY) || (downX > curPosX && downY > curPosY))
                            && (Math.abs(downX - curPosX) >= MOVE_TOLERANCE || Math.abs(downY - curPosY) >= MOVE_TOLERANCE));
                }
                float angle = (float) (Math.atan2(curPosY - endY, curPosX - endX) * RADIAN_RATIO / RADIAN_DIVISOR);
                float standardAngle = (float) (Math.atan2(startY - endY, startX - endX) * RADIAN_RATIO / RADIAN_DIVISOR);
                boolean withinAngle = !(isDraggingSucceeded
                        && 20.0F < Math.abs(roundToFourDecimals(angle) - roundToFourDecimals(standardAngle)));
                downX = curPosX;
                downY = curPosY;
                // A reversal while dragging back plays DRAG_END and then returns to the limit
                // stage.
                if (!isDraggingSucceeded) {
                    transitionTo(STATE_DRAG_END);
                    return false;
                }
                if (withinAngle) {
                    segmentIndex = (int) ((int) Math.sqrt((curPosX - endX) * (curPosX - endX) + (curPosY - endY) * (curPosY - endY)) / frameStep) - 1;
                    if (segmentIndex == -1) {
                        frameValue = 0;
                    } else if (segmentIndex >= frameLink.getSpFrame().length) {
                        segmentIndex = frameLink.getSpFrame().length - 1;
                        frameValue = frameLink.getSpFrame()[segmentIndex];
                    }
                    if (segmentIndex != -1) {
                        frameValue = frameLink.getSpFrame()[segmentIndex];
                    }
                }
                return flag;
            }

            default:
                return false;
        }
        // Only the break branches in FORWARD and the limit states reach this point.
        transitionTo(STATE_FORWARD_END);
        return false;
    }

    /**
     * This helper only removes links; handleTouch adds them inline.
     */
    private void dispatchActionLinks(ActionLinkBean[] actionLinks) {
        if (controller != null && actionLinks != null) {
            controller.onActionLinksRemoved(actionLinks);
        }
    }

    private void notifyFrameLink() {
        if (controller != null && frameLink != null) {
            controller.onFrameLinked(frameLink);
        }
    }

    /**
     * Renders only; update() advances the frames.
     */
    public final void draw(GL10 gl10, GlCanvas glCanvas) {
        if (player != null) {
            player.draw(gl10, glCanvas);
        }
    }

    /**
     * After this, update and draw do nothing, and handleTouch returns false in every state.
     */
    public final void release() {
        touchArea = null;
        secondaryArea = null;
        listener = null;
        controller = null;
        if (player != null) {
            player.release();
            player = null;
        }
        actionLinks = null;
    }

    public final float getStartX() {
        return startX;
    }

    public final float getStartY() {
        return startY;
    }

    public final void setStartX(float startX) {
        this.startX = startX;
    }

    public final void setActionLinks(ActionLinkBean[] actionLinks) {
        this.actionLinks = actionLinks;
    }

    public final void setStartY(float startY) {
        this.startY = startY;
    }

    /**
     * The high threshold is compared first, both with >=, against the density passed to update().
     */
    public final void setThresholdHigh(int thresholdHigh) {
        this.thresholdHigh = thresholdHigh;
    }

    public final void setThresholdLow(int thresholdLow) {
        this.thresholdLow = thresholdLow;
    }

    public final void setTouchArea(RectF touchArea) {
        this.touchArea = touchArea;
    }

    public final void setSecondaryArea(RectF secondaryArea) {
        this.secondaryArea = secondaryArea;
    }

    public final float getEndX() {
        return endX;
    }

    public final float getEndY() {
        return endY;
    }

    public final void setEndX(float endX) {
        this.endX = endX;
    }

    public final void setEndY(float endY) {
        this.endY = endY;
    }

    /**
     * Its getSpFrame() entries are the target frame numbers, and the last entry is the far-end
     * frame.
     */
    public final void setFrameLink(FrameLinkBean frameLink) {
        this.frameLink = frameLink;
    }

    /**
     * With a zero step, every nonzero distance divides to infinity and clamps to the last
     * getSpFrame() entry.
     */
    public final void setFrameStep(float frameStep) {
        this.frameStep = frameStep;
    }

    public final void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public final void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public final FrameLinkBean getFrameLink() {
        return frameLink;
    }

    public final void setLoopFrame(int loopFrame) {
        this.loopFrame = loopFrame;
    }

    public final void setIdleFrame(int idleFrame) {
        this.idleFrame = idleFrame;
    }

    public final void setBounceFrame(int bounceFrame) {
        this.bounceFrame = bounceFrame;
    }

    public final void setAltFrame(int altFrame) {
        this.altFrame = altFrame;
    }

    public final void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }

    public final void setHitFrame(int hitFrame) {
        this.hitFrame = hitFrame;
    }

    public final void setDisabledFrame(int disabledFrame) {
        this.disabledFrame = disabledFrame;
    }

    /**
     * Either callback may be null, since each use is checked. The initial idle transition only
     * clears pending, because player is not yet set.
     */
    public FrameSlider(ScrollCallback scrollCallback, FrameLinkCallback frameLinkCallback) {
        listener = scrollCallback;
        controller = frameLinkCallback;
        transitionTo(STATE_DEFAULT);
    }
}
