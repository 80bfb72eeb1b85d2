/*
 * Draws and handles one tile in a BaseScene row. An icon tile draws a sprite with a label under it
 * and sends its action byte to the engine's switchWidget. A text tile draws the same text with two
 * paints, switching to subLabel while selected, and opens its slot and key through the engine's
 * openWidget. Both kinds share the owner's selectedKey and read its geometry and scroller. A touch
 * presses the tile when the gesture starts inside its bounds and fires when it is released still
 * inside.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.graphics.RectF;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.taltenia.Sprite;

import javax.microedition.khronos.opengles.GL10;

final class SelectableItem {
    RectF bounds;
    Sprite icon;
    /**
     * Set when a gesture starts inside bounds and cleared on release; BaseScene clears it too when
     * a gesture is intercepted.
     */
    boolean pressed;
    com.taltenia.text.TextLabel label;
    private boolean selected;
    /**
     * draw does anything only in state 3, which both constructors set as their last step.
     */
    private int state;
    /**
     * Only a highlighted tile ignores the scroll offset; BaseScene keeps it fixed only when it is
     * the last item.
     */
    private boolean highlighted;
    com.taltenia.text.TextLabel subLabel;
    private int slot;
    private String key;

    final BaseScene owner;
    byte action;
    private float tapPadding;
    private boolean hasIcon;

    // area of the icon inside bounds, above the label
    RectF touchBounds;

    public SelectableItem(BaseScene owner, Sprite icon, String text, Paint paint, RectF bounds,
                          byte action, boolean highlighted) {
        super();
        this.owner = owner;
        this.state = -1;
        this.icon = icon;
        this.label = new com.taltenia.text.TextLabel();
        this.label.setText(text, paint);
        this.bounds = bounds;
        this.action = action;
        this.tapPadding = 28.0f * GlobalParam.widthScale;
        this.hasIcon = true;
        // Icon area centred in the tile: with bounds (0, 0, 120, 120) and widthScale 2 it is (32,
        // 16, 88, 72).
        this.touchBounds = new RectF(bounds.centerX() - owner.itemWidth / 2.0f,
                bounds.top + owner.paddingTop,
                bounds.centerX() + owner.itemWidth / 2.0f,
                bounds.top + owner.paddingTop + owner.itemSpacing);
        this.state = 3;
        this.highlighted = highlighted;
    }

    public SelectableItem(BaseScene owner, String text, Paint textPaint, Paint outlinePaint,
                          int slot, String key, RectF bounds) {
        super();
        this.owner = owner;
        this.state = -1;
        this.label = new com.taltenia.text.TextLabel();
        this.label.setText(text, textPaint);
        this.subLabel = new com.taltenia.text.TextLabel();
        // Both labels hold the same text, so selection changes only the paint used.
        this.subLabel.setText(text, outlinePaint);
        this.bounds = bounds;
        this.key = key;
        this.slot = slot;
        this.hasIcon = false;
        this.touchBounds = new RectF(bounds.centerX() - owner.itemWidth / 2.0f,
                bounds.top + owner.paddingTop,
                bounds.centerX() + owner.itemWidth / 2.0f,
                bounds.top + owner.paddingTop + owner.itemSpacing);
        this.state = 3;
    }

    final void refreshSelected() {
        // The result depends only on the shared selectedKey, so every tile is refreshed again when
        // another tile changes it.
        this.selected = this.key.equals(this.owner.selectedKey);
    }

    public final void draw(GL10 gl, GlCanvas canvas) {
        // An icon tile is filled opaque grey while pressed, darker black when highlighted and
        // lighter translucent black otherwise.
        switch (this.state) {
            case 3:
                if (this.hasIcon) {
                    if (this.pressed) {
                        canvas.fillRect(gl, this.bounds, 0xFF565656);
                    } else if (this.highlighted) {
                        canvas.fillRect(gl, this.bounds, 0xE5000000);
                    } else {
                        canvas.fillRect(gl, this.bounds, 0x99000000);
                    }
                    // Once onPause has released the icon, an icon tile falls back to its centred
                    // label, using subLabel when selected.
                    if (this.icon != null) {
                        canvas.drawTexture(gl, this.icon, this.touchBounds);
                        this.label.draw(gl, canvas, this.touchBounds.centerX(),
                                this.touchBounds.bottom + this.owner.gap, 17);
                        break;
                    } else {
                        if (this.selected) {
                            this.subLabel.draw(gl, canvas, this.bounds.centerX(), this.bounds.centerY(),
                                    3);
                        } else {
                            this.label.draw(gl, canvas, this.bounds.centerX(), this.bounds.centerY(),
                                    3);
                        }
                        break;
                    }
                } else {
                    // A text tile is filled opaque black while pressed or selected, and dark grey
                    // otherwise.
                    if (!this.pressed && !this.selected) {
                        canvas.fillRect(gl, this.bounds, 0xFF252525);
                    } else {
                        canvas.fillRect(gl, this.bounds, 0xFF000000);
                    }
                    if (this.selected) {
                        this.subLabel.draw(gl, canvas, this.bounds.centerX(), this.bounds.centerY(), 3);
                        break;
                    } else {
                        this.label.draw(gl, canvas, this.bounds.centerX(), this.bounds.centerY(), 3);
                        break;
                    }
                }
        }
    }

    public final boolean isHighlighted() {
        return this.highlighted;
    }

    public final boolean onTouch(TouchTracker tracker) {
        float offset = 0.0f;
        // Non-highlighted items move with the scroller, so its offset is removed from the touch x.
        if (this.owner.scroller != null) {
            offset = this.owner.scroller.getOffset();
        }
        if (tracker.isMoveLocked()) {
            // Scrolling tiles are drawn shifted by the offset, so subtracting it maps the screen x
            // back to content x: with offset -50, a touch at x 100 is tested at x 150.
            float touchX = tracker.getStartPos().x - (!this.highlighted ? offset : 0.0f);
            float touchY = tracker.getStartPos().y;
            if (!this.bounds.contains(touchX, touchY)) {
                return false;
            }
            this.pressed = true;
        } else if (tracker.isDisabled()) {
            float touchX = tracker.getLastTouchPos().x - (!this.highlighted ? offset : 0.0f);
            float touchY = tracker.getLastTouchPos().y;
            // A release fires only if this tile was pressed and the finger is still inside its
            // bounds.
            if (this.pressed && this.bounds.contains(touchX, touchY)) {
                if (this.hasIcon) {
                    // Action 18 only calls the owner's isBlocking and does not switch widgets.
                    if (this.action == 18) {
                        this.owner.isBlocking();
                    } else {
                        this.owner.engine.switchWidget(this.action);
                    }
                } else if (!this.owner.selectedKey.equals(this.key)) {
                    this.owner.selectedKey = this.key;
                    // Only this tile refreshes here; the others keep their old selected flag until
                    // the owner's releaseItems runs.
                    refreshSelected();
                    boolean blocking = this.pressed;
                    this.pressed = false;
                    this.owner.engine.openWidget(this.slot, this.owner.selectedKey);
                    return blocking;
                }
            }
            // A release is consumed whenever the tile was pressed, even if the finger left its
            // bounds, and the press is always cleared.
            boolean blocking = this.pressed;
            this.pressed = false;
            return blocking;
        } else {
            return false;
        }
        return true;
    }
}
