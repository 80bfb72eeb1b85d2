/*
 * Models one swipeable key of the chord lock: its two sprite copies, its position, a drag limit
 * and a three-value state. onTouch records the finger position and moves the state to 1.
 * ChordLock.onDraw then clamps the drag, sets released, switches to state 2 and calls
 * listener.onProgress with index. ChordLock.onInit returns the key to state 0 once the open
 * sprite's action finishes.
 */
package com.brilezo.lock.object.unlock;

import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.object.callback.ProgressCallback;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.math.BigDecimal;

/** 琴键锁元素 */
public final class ChordElement {

    ChordResource openSprite;
    ChordResource clickSprite;
    ProgressCallback listener;

    float x, y, dragMax, dragOffset, touchX;

    float touchY, angle, dragY, angle2;

    RectF clickRect, rectA, rectB;

    boolean topDown;

    byte state;

    int defAction, runAction, index;

    boolean isPressed;

    boolean released;

    final ChordLock owner;

    public ChordElement(ChordLock owner) {
        this.owner = owner;
        rectA = new RectF();
        rectB = new RectF();
    }

    /**
     * Gives the direction of (x,y) around (startX,startY) in degrees. Axis-aligned points get
     * fixed values: greater y gives 0, smaller y gives 180, left gives 90 and right gives 270.
     * Other points take atan2 in degrees, truncated toward zero to four decimals, then shifted by
     * quadrant. Example: x=startX+10 and y=startY+10 give atan2 45, and the right-side branch adds
     * 270, so the result is 315.
     */
    static float computeAngle(float x, float y, float startX, float startY) {
        float angle = 0;
        if (x == startX) {
            if (y > startY) {
                angle = 0;
            } else {
                angle = 180;
            }
        } else if (y == startY) {
            if (x < startX) {
                angle = 90;
            } else {
                angle = 270;
            }
        } else {
            if (x != startX) {
                angle = (float) (Math.atan2((y - startY), (x - startX)) * 180 / Math.PI);
                // 保留四位小数
                BigDecimal decimal = new BigDecimal(angle);
                decimal = decimal.setScale(4, BigDecimal.ROUND_DOWN);
                angle = decimal.floatValue();
            }
            if (x < startX) {
                if (y > startY) {// 触摸第一象限
                    angle = Math.abs(angle - 90);
                } else {// 触摸第四象限
                    angle = Math.abs(angle + 270);
                }
            } else {
                angle = Math.abs(angle + 270);
            }
        }
        return angle;
    }

    /**
     * State 0 shows defAction and state 2 plays runAction; both put the sprite back at (x,y) with
     * rotation 0. State 1 leaves position and rotation alone so onDraw can place the sprite under
     * the finger.
     */
    void setState(byte state) {
        this.state = state;
        if (openSprite != null && openSprite.sprite != null) {
            int action_id = 0;
            switch (this.state) {
            case 0:
                action_id = defAction;
                break;
            case 1:
                break;
            case 2:
                action_id = runAction;
                break;
            }

            if (state != 1) {
                openSprite.sprite.setPosition(x, y);
                openSprite.sprite.setRotation(0f);
                openSprite.sprite.setAction(action_id);
            }

        }

    }

    /**
     * Builds a new ChordResource with its own Sprite filled from t.sprite and the same click box,
     * so each element holds separate Sprite objects rather than t's.
     */
    public final ChordResource copySprite(ChordResource t) {
        ChordResource back = new ChordResource(owner);
        back.sprite = new Sprite();

        back.sprite.copyFrom(t.sprite);

        back.clickX = t.clickX;
        back.clickY = t.clickY;
        back.clickWidth = t.clickWidth;
        back.clickHeight = t.clickHeight;

        return back;
    }

    public final void reset() {
        setState((byte) 0);

    }

    public final boolean onTouch(TouchTracker trail) {
        boolean result = false;
        // After a press starts inside clickRect, isPressed keeps this element taking later trail
        // events even when the finger leaves the rect.
        if (isPressed || (clickRect != null && clickRect.contains(trail.getCurPos().x, trail.getCurPos().y))) {
            isPressed = true;
            // On lift, a drag with a listener leaves released set for onDraw's state-1 branch to
            // fire the key; a lift without drag returns the key to state 0.
            if (trail.isDisabled()) {
                isPressed = false;
                released = false;
                if (trail.isDragging() && listener != null) {
                    released = true;
                } else {
                    setState((byte) 0);
                }
            } else if (trail.isDragging()) {
                // touchX is relative to the key's x, while touchY stays in absolute screen
                // coordinates because onDraw uses it directly as the cut line.
                touchX = trail.getCurPos().x - x;
                touchY = trail.getCurPos().y;
                if (1 != state) {
                    setState((byte) 1);
                }
            }
            result = true;
        }
        return result;

    }

}
