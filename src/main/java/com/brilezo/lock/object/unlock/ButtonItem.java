/*
 * Drives the panel's unlock button: a sprite switched between normal, down and up actions, with a
 * hit test that arms the button on a press inside its rectangle. When the touch ends still inside
 * and without dragging, the up action plays and the owning LockTabPanel is asked to enter unlock
 * mode. draw holds the down action on its last frame while pressed and returns to normal once the
 * up action finishes.
 */
package com.brilezo.lock.object.unlock;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

//unlock button, include key, lock etc
final class ButtonItem extends WidgetItem {

    private ButtonItem(LockTabPanel owner) {
        super(owner, (byte) 0);
        owner3 = owner;
    }

    ButtonItem(LockTabPanel owner, byte unused) {
        this(owner);
    }

    final LockTabPanel owner3;

    /**
     * Clears only the pressed flag; triggered stays set so an up action that is still playing can
     * finish in draw.
     */
    final void reset() {
        pressed = false;
        if (sprite != null) {
            sprite.setAction(actionNormal);
        }
    }

    @Override
    final void draw(GL10 gl, GlCanvas canvas) {
        if (sprite != null) {
            sprite.draw(gl, canvas);

            // Action names are compared as the decimal string of the int action id. A finished
            // down action is frozen by skipping update; a finished up action clears triggered and
            // returns to normal, also skipping that frame's update.
            if (pressed || triggered) {
                if (!sprite.getActionName().equals(String.valueOf(actionDown))) {
                    if (sprite.getActionName().equals(String.valueOf(actionUp))) {
                        if (sprite.isFinished()) {
                            triggered = false;
                            sprite.setAction(actionNormal);
                            return;
                        }
                    }
                } else if (sprite.isFinished()) {
                    // keep the last frame of the down action
                    return;
                }
            }
            sprite.update();
        }
    }

    @Override
    final boolean onTouch(TouchTracker touchTracker) {
        boolean consume = pressed;
        if (sprite != null) {
            // At touch start the press is decided from the start position, so a touch that begins
            // outside the rectangle never arms the button.
            if (touchTracker.isMoveLocked()) {
                triggered = false;
                pressed = contains(touchTracker.getStartPos().x, touchTracker.getStartPos().y);
                if (pressed) {
                    sprite.setAction(actionDown);
                }
                consume = pressed;
            } else if (touchTracker.isDisabled() && pressed) {
                pressed = false;
                if (!touchTracker.isDragging()
                        && contains(touchTracker.getLastTouchPos().x, touchTracker.getLastTouchPos().y)) {
                    triggered = true;
                    sprite.setAction(actionUp);
                    owner3.enterUnlockMode();
                } else {
                    sprite.setAction(actionNormal);
                }
                // Consume all touch events
                consume = true;
            } else {
                // Between start and end the button keeps consuming for as long as it is armed.
                consume = pressed;
            }
        }

        return consume;
    }

    @Override
    final void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }
}
