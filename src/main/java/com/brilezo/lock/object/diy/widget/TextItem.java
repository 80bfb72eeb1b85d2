/*
 * Holds one text entry for DiyAuthorEditor: the full string plus a label showing only its first
 * line, fitted to 90 times the owner's scale. The label is drawn at a given position and
 * hit-tested with a widened box. setText replaces the label and release frees it.
 */
package com.brilezo.lock.object.diy.widget;

import android.graphics.Paint;

import com.taltenia.text.TextLabel;
import com.brilezo.lock.object.music.TextWrapper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

final class TextItem {
    /**
     * The full text, kept even though the label shows only its first fitted line.
     */
    String text;
    private TextLabel sprite;
    private boolean hidden;

    final DiyAuthorEditor owner;

    public TextItem(final DiyAuthorEditor _owner, final String text, final Paint paint) {
        owner = _owner;
        setText(text, paint);
    }

    public final float getWidth() {
        return sprite == null ? 0 : sprite.getWidth();
    }

    public final void setText(final String text, final Paint paint) {
        this.text = text;
        // Frees the previous label before building a new one, so each item holds at most one
        // label.
        release();
        sprite = new TextLabel();
        sprite.setText(TextWrapper.firstLine(this.text, paint, 90 * owner.getScale()), paint);
    }

    public final void draw(final GL10 gl, final GlCanvas glCanvas, final float x, final float y) {
        if (sprite != null) {
            sprite.draw(gl, glCanvas, x, y);
        }
    }

    public final void setHidden(boolean hidden2) {
        hidden = hidden2;
    }

    public final boolean isTouched(final TouchTracker touchTracker, float x, float y, float dp5) {
        float touchX = touchTracker.getStartPos().x;
        float touchY = touchTracker.getStartPos().y;
        // Widens the hit box by ten times dp5 on every side; with dp5 at 1.5 the margin is 15.
        dp5 *= 10;
        // Hidden items never match, and a match also requires a tap: isDisabled and not dragging.
        if (!hidden
                && touchX >= x - dp5
                && touchX <= x + sprite.getWidth() + dp5
                && touchY >= y - dp5
                && touchY <= y + sprite.getHeight() + dp5
                && touchTracker.isDisabled()
                && !touchTracker
                .isDragging()) {
            return true;
        }
        return false;
    }

    public final void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }
}
