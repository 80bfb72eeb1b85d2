package com.brilezo.lock.object.element;

import android.graphics.PointF;
import android.graphics.RectF;

import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

/**
 * One button of the share sheet: its image in a box placed relative to the top of the sheet.
 * buttonType 0 is share, 1 is cancel; a tap that starts and ends inside the box slides the sheet
 * out, and share also queues the share of the screen.
 */
final class ShareButton {
    final ShareElement owner;
    float x;
    float y;
    float width;
    float height;
    int anchor;
    int buttonType;
    String imageFile;
    Sprite texture;
    // Where the button was last drawn; touches are tested against it.
    private final RectF bounds = new RectF();
    private boolean pressed;

    private ShareButton(ShareElement owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored. It only selects this constructor.
     */
    ShareButton(ShareElement owner, byte unused) {
        this(owner);
    }

    final void draw(GL10 gl, GlCanvas canvas, float sheetTop) {
        PointF p = LockElement.computeAnchoredPoint(x, sheetTop + y, anchor, width, height);
        bounds.set(p.x, p.y, p.x + width, p.y + height);
        if (texture != null) {
            canvas.drawTexture(gl, texture, bounds.left, bounds.top, width, height);
        }
    }

    final boolean onTouch(TouchTracker tracker) {
        if (tracker.isMoveLocked()) {
            pressed = bounds.contains(tracker.getStartPos().x, tracker.getStartPos().y);
            return pressed;
        }
        if (tracker.isDisabled() && pressed) {
            pressed = false;
            if (bounds.contains(tracker.getLastTouchPos().x, tracker.getLastTouchPos().y)) {
                ShareElement.slideOutForButton(owner, buttonType);
            }
            return true;
        }
        return pressed;
    }

    final void release() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
