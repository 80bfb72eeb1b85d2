package com.brilezo.lock.object.unlock;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

/**
 * The confirm button of a LockTabPanel, shown while no code is stored: a tap saves the pictures
 * picked as the new code (LockTabPanel.confirmCode), which then hides the button. reset shows it
 * with its show action; hide plays the hide action, after which it is released.
 */
final class ConfirmButton extends WidgetItem {

    int actionShow;
    int actionHide;
    private boolean hiding;

    private ConfirmButton(LockTabPanel owner) {
        super(owner, (byte) 0);
    }

    /**
     * The byte argument is ignored. It only selects this constructor.
     */
    ConfirmButton(LockTabPanel owner, byte unused) {
        this(owner);
    }

    final void reset() {
        pressed = false;
        triggered = false;
        hiding = false;
        if (sprite != null) {
            sprite.setAction(actionShow);
        }
    }

    final void hide() {
        pressed = false;
        triggered = false;
        hiding = true;
        if (sprite != null) {
            sprite.setAction(actionHide);
        }
    }

    @Override
    final void draw(GL10 gl, GlCanvas canvas) {
        if (sprite == null) {
            return;
        }
        sprite.draw(gl, canvas);
        if (sprite.isFinished()) {
            int action = sprite.getAction();
            if (hiding) {
                // The hide action has played out: the button is gone until the next reset loads it.
                release();
                return;
            }
            if (action == actionShow || action == actionUp) {
                triggered = false;
                sprite.setAction(actionNormal);
                return;
            }
            if (action == actionDown && pressed) {
                // keep the last frame of the down action while the finger stays on it
                return;
            }
        }
        sprite.update();
    }

    @Override
    final boolean onTouch(TouchTracker touchTracker) {
        if (sprite == null || hiding) {
            return false;
        }
        boolean consume = pressed;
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
                owner.confirmCode();
            } else {
                sprite.setAction(actionNormal);
            }
            consume = true;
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
