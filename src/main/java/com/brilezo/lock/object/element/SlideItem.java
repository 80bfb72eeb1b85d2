/*
 * Animates one bubble of a BubbleContainer that slides out from a screen edge: it stretches the
 * container's background image to its current width and keeps an attached LockElement at the
 * bubble's outer end. start, handleTouch and draw share posX, width, target and steps: the first
 * two set a target and a step count, and each draw renders the bubble and then calls advance to
 * move one step closer. The state byte decides what happens when a run of steps ends: a short
 * pull-back, hiding, or calling onBundle on the element. Reversed items grow leftwards from the
 * right edge given by GlobalParam.minScreenSize.
 */
package com.brilezo.lock.object.element;

import android.graphics.RectF;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

final class SlideItem {
    private float target;
    private boolean reversed;
    /**
     * When set, the run that ends is followed by a 3-step pull-back of itemOffset, which gives an
     * overshoot-and-settle motion.
     */
    private boolean pending;
    /**
     * Steps left in the current run; 0 means the run has ended.
     */
    private byte steps;
    /**
     * Milliseconds after startTime before the item draws or reacts to touch.
     */
    private int delay;
    private long startTime;
    float posX;
    float posY;

    float width;
    float height;

    private RectF bounds;

    private byte state;
    private static final byte STATE_TO_EXPAND = 1;
    private static final byte STATE_EXPANDED = 2;
    private static final byte STATE_TO_SHRINK = 3;
    private static final byte STATE_TO_SHOWICON = 4;
    private static final byte STATE_TO_SHOWTIP = 5;
    private static final byte STATE_ABORTED = 6;
    private static final byte STATE_FINISHED = 7;

    LockElement sprite;
    final BubbleContainer layout;

    SlideItem(BubbleContainer layout) {
        this.layout = layout;
        bounds = new RectF();
    }

    SlideItem(BubbleContainer layout, byte marker) {
        this(layout);
    }

    private void syncSprite() {
        if (this.sprite != null) {
            if (!this.reversed) {
                this.sprite.setOffsetX(posX + width - layout.picLeftPadding);
            } else {
                this.sprite.setOffsetX(posX + layout.picLeftPadding);
            }
            this.sprite.setOffsetY(posY + layout.picTopPadding);
            this.sprite.onTransformChanged();
        }
    }

    /**
     * Moves 1/steps of the remaining distance per call, which gives a straight-line run: from
     * width 0 toward a span of 100 with steps 5, each call adds 20. Returns true whenever a step
     * was taken and false once steps is 0.
     */
    private boolean advance() {
        float step;
        boolean moved = false;
        if (steps > 0) {
            if (reversed) {
                // Reversed items move their left edge: a negative step shifts posX left and widens
                // the bubble by the same amount, so the right edge stays fixed.
                step = (target - posX) / steps;
                width -= step;
                if (width < 0)
                    width = 0;
                posX += step;
                // posX is clamped so it never passes the right edge minus itemRightPadding.
                float limit = GlobalParam.minScreenSize - layout.itemRightPadding;
                if (posX > limit)
                    posX = limit;
            } else {
                step = (target - posX - width) / steps;
                width += step;
                if (width < 0)
                    width = 0;
            }
            // A zero step ends the run early without moving the element.
            if (step == 0) {
                steps = 0;
            } else {
                syncSprite();
                steps--;
            }
            moved = true;
        }
        return moved;
    }

    final void release() {
        if (sprite != null) {
            sprite.releaseAll();
            sprite = null;
        }
        bounds = null;
    }

    public final void draw(GL10 gl, GlCanvas c) {
        // Nothing is drawn or advanced when the item is aborted, before its delay has passed, or
        // while the container is collapsed, except in the two closing states, which must finish
        // their animation.
        if (state == STATE_ABORTED
                || (System.currentTimeMillis() - startTime) <= delay
                || (!layout.expanded && (state != STATE_TO_SHOWICON && state != STATE_TO_SHOWTIP)))
            return;
        // The background appears only once the bubble is wider than the image itself, and the
        // element only once it is wider than the image plus twice picLeftPadding; for example, an
        // image 40 wide with padding 8 needs a width above 56.
        if (width > layout.backgroundImage.getWidth()) {
            c.drawTexture(gl, layout.backgroundImage, posX, posY, width, height);
            if (sprite != null && width > (layout.backgroundImage.getWidth() + (layout.picLeftPadding << 1))) {
                sprite.onDraw(gl, c);
            }
        }
        switch (state) {
            case STATE_TO_EXPAND:
                if (!advance()) {
                    // After the main run, the pending pull-back retreats by itemOffset over 3
                    // steps; the next time a run ends, the item is marked finished.
                    if (pending) {
                        pending = false;
                        if (reversed)
                            target += layout.itemOffset;
                        else
                            target -= layout.itemOffset;
                        steps = 3;
                        advance();
                    } else
                        state = STATE_FINISHED;
                }
                break;
            case STATE_TO_SHRINK:
                if (!advance()) {
                    state = STATE_FINISHED;
                }
                break;
            case STATE_TO_SHOWICON:
                if (!advance()) {
                    // sprite must be set here, because onBundle is called on it after the bubble
                    // is hidden.
                    hide();
                    sprite.onBundle(null);
                }
                break;
            case STATE_TO_SHOWTIP:
                if (!advance()) {
                    hide();
                }
                break;
            // Works like the expand state, but the item stays expanded after the pull-back, so a
            // later press outside can shrink it.
            case STATE_EXPANDED:
                if (!advance() && pending) {
                    pending = false;
                    if (reversed)
                        target += layout.itemOffset;
                    else
                        target -= layout.itemOffset;
                    steps = 3;
                    advance();
                }
                break;
        }
    }

    final void hide() {
        state = STATE_ABORTED;
        width = height = 0;
    }

    /**
     * Trace for a reversed item with screen 720, right padding 20, default width 200 and offset
     * 30: posX starts at 700 with target 470; five steps of -46 reach posX 470 and width 230, and
     * the pull-back then ends at posX 500 and width 200.
     */
    final void start(boolean reverse, int delay) {
        this.width = 0;
        this.height = layout.itemHeight;
        this.reversed = reverse;
        if (!reversed) {
            posX = layout.itemRightPadding;
            target = posX + layout.itemDefWidth + layout.itemOffset;
        } else {
            posX = GlobalParam.minScreenSize - layout.itemRightPadding - width;
            target = posX - layout.itemDefWidth - layout.itemOffset;
        }
        this.posX = posX;
        syncSprite();

        steps = 5;
        // The first run always overshoots by itemOffset and then settles back.
        pending = true;
        state = STATE_TO_EXPAND;
        this.delay = delay;
        startTime = System.currentTimeMillis();
        state = STATE_TO_EXPAND;
    }

    public final boolean handleTouch(TouchTracker touch) {
        if (state != STATE_ABORTED && state != STATE_TO_SHOWTIP && (System.currentTimeMillis() - startTime) > delay) {
            // bounds is rebuilt from the current geometry before each hit test.
            bounds.left = posX;
            bounds.right = bounds.left + width;
            bounds.top = posY;
            bounds.bottom = posY + height;
            if (touch.isPressed()) {
                float x = touch.getCurPos().x;
                float y = touch.getCurPos().y;
                if (this.bounds.contains(x, y)) {
                    // A press inside grows the bubble to itemTouchWidth plus the overshoot, again
                    // with a pull-back; a press outside returns an expanded or resized bubble to
                    // itemDefWidth.
                    if (this.state != STATE_EXPANDED) {
                        if (reversed)
                            target = GlobalParam.minScreenSize - layout.itemTouchWidth - layout.itemOffset
                                    - layout.itemRightPadding;
                        else
                            target = layout.itemRightPadding + layout.itemTouchWidth + layout.itemOffset;
                        steps = 5;
                        state = STATE_EXPANDED;
                        pending = true;
                    }
                } else if (state == STATE_EXPANDED || (state == STATE_FINISHED && width != layout.itemDefWidth)) {
                    if (reversed)
                        target = GlobalParam.minScreenSize - layout.itemDefWidth - layout.itemRightPadding;
                    else
                        target = layout.itemRightPadding + layout.itemDefWidth;
                    steps = 5;
                    state = STATE_TO_SHRINK;
                }
            } else if (touch.isDisabled()) {
                float x = touch.getLastTouchPos().x;
                float y = touch.getLastTouchPos().y;
                // Clearing startTime makes the delay check pass from now on.
                startTime = 0;
                // A release inside settles at itemTouchUpWidth and then triggers onBundle; a
                // release outside shrinks the bubble to zero width and hides it.
                if (this.bounds.contains(x, y)) {
                    if (reversed)
                        target = GlobalParam.minScreenSize - layout.itemTouchUpWidth - layout.itemRightPadding;
                    else
                        target = layout.itemRightPadding + layout.itemTouchUpWidth;
                    steps = 5;
                    state = STATE_TO_SHOWICON;
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("opengl", " === toMoveTouch ===name:" + sprite.getName());
                    }
                } else {
                    if (reversed)
                        target = GlobalParam.minScreenSize - layout.itemRightPadding;
                    else
                        target = layout.itemRightPadding;
                    steps = 5;
                    state = STATE_TO_SHOWTIP;
                }
            }
        }
        // Always returns false, so touches pass on to other handlers.
        return false;
    }
}
