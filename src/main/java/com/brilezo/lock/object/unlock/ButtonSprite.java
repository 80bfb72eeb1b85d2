/*
 * Touchable button sprite that starts hidden. activate() shows it with action frameIndex, and
 * press() switches it to pressedFrame. draw() must run every frame, because it both renders and
 * advances the animation, and it hides the button once a pressed animation finishes. While active,
 * handleTouch() presses on a non-dragging isDisabled touch inside padded bounds, or on any
 * isDisabled event outside them, and reports that it consumed the event.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class ButtonSprite extends BaseSprite {
    public boolean active;
    public int pressedFrame;
    public boolean pressed;

    public ButtonSprite(GL10 gl, float scale, boolean isBottomPosition, Sprite sprite, float left, float top, float right, float bottom, int active, int pressedState) {
        super(scale, isBottomPosition, left, top, right, bottom, active);
        player = sprite;
        pressedFrame = pressedState;
        if (player != null) {
            player.load(gl);
            player.setPosition(this.left, this.top);
        }
        this.active = false;
    }

    /**
     * The hit box starts at the player position, moved back by the right and bottom margins.
     */
    private float getDrawX() {
        return player.getX() - right;
    }

    private float getDrawY() {
        return player.getY() - bottom;
    }

    public final void activate() {
        active = true;
        pressed = false;
        if (player != null) {
            player.setAction(frameIndex);
            player.setPosition(left, top);
        }
    }

    public final void moveBy(float fX, float fY) {
        left += fX;
        top += fY;
        if (player != null) {
            player.setPosition(left, top);
        }
    }

    public final void draw(GL10 gl, GlCanvas canvas) {
        if (player != null && active) {
            player.draw(gl, canvas);
            player.update();
            // A pressed button deactivates when its animation finishes, so handleTouch ignores it
            // after that until activate() runs again.
            if (pressed && player.isFinished()) {
                active = false;
            }
        }
    }

    public final boolean handleTouch(TouchTracker touchTracker) {
        if (active) {
            float x = touchTracker.getStartPos().x;
            float y = touchTracker.getStartPos().y;
            boolean isWithinBounds = false;
            if (player != null) {
                // The padding grows with scale: at alpha 1.5 the box widens by 24 pixels on each
                // side.
                int threshold = (int) (16.0f * alpha);
                if (x >= getDrawX() - threshold && x <= getDrawX() + getWidth() + threshold
                        && y >= getDrawY() - threshold && y <= getDrawY() + getHeight() + threshold) {
                    isWithinBounds = true;
                }
            }
            if (isWithinBounds) {
                if (touchTracker.isDisabled() && !touchTracker.isDragging() && !pressed) {
                    press();
                }
                return true;
            }
            // Even outside the bounds, an isDisabled event presses the active button and consumes
            // the touch.
            if (touchTracker.isDisabled()) {
                if (!pressed) {
                    press();
                }
                return true;
            }
        }
        return false;
    }

    public final void press() {
        pressed = true;
        if (player != null) {
            player.setAction(pressedFrame);
            player.setPosition(left, top);
        }
    }
}
