/*
 * Abstract base for items stacked in a vertically scrolling GL list. The top of an item is baseY
 * plus scrollY, measured against a minimum edge minY and a slide limit. Subclasses supply drawing,
 * touch handling, reset and resource release. The notify methods pass events to an optional
 * WaterfallCallback and do nothing when no listener is set. The padding and spacing helpers work
 * out how much vertical room an enabled item takes.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.graphics.Color;
import android.graphics.Paint;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.brilezo.lock.object.callback.WaterfallCallback;

import javax.microedition.khronos.opengles.GL10;

public abstract class WaterfallItem {
    protected float baseY;

    protected float spare;
    protected float gap;
    protected float width;
    protected float scrollY;
    protected float defaultHeight;
    protected float height;
    protected float minY;
    protected float scale;
    protected float offset;
    protected boolean visible;
    protected boolean hidden;
    protected boolean enabled;
    protected boolean fixed;
    protected float slideLimit;
    protected WaterfallCallback listener;

    public float getTop() {
        return this.baseY + this.scrollY;
    }

    /**
     * Copies each ARGB channel of the packed colour into the paint and multiplies the text size by
     * the item scale.
     */
    protected final Paint createPaint(int color, float textSize) {
        Paint paint = new Paint();
        paint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        paint.setTextSize(this.scale * textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        return paint;
    }

    public final void notifyScroll(float scrY) {
        if (this.listener != null)
            this.listener.onScroll(scrY);
    }

    public void setPosition(float y, float scrY) {
        this.baseY = y;
        this.scrollY = scrY;
    }

    public final void setListener(WaterfallCallback callback) {
        this.listener = callback;
    }

    public abstract void draw(GL10 gl, GlCanvas glCanvas);

    public abstract boolean onTouch(TouchTracker tracker);

    public abstract void reset();

    public final void setGap(float gap) {
        this.gap = gap;
    }

    public abstract void release();

    public final void setWidth(float width) {
        this.width = width;
    }

    public final void notifyAdded() {
        if (this.listener != null)
            this.listener.onItemAdded(this);
    }

    /**
     * A click is passed to the listener as a refresh request.
     */
    public final void notifyClicked() {
        if (this.listener != null)
            this.listener.onRefresh();
    }

    public final void notifyFinished() {
        if (this.listener != null)
            this.listener.onLoadEnd();
    }

    public final void notifyChanged() {
        if (this.listener != null)
            this.listener.onLoadStart();
    }

    public final void notifyRemoved() {
        if (this.listener != null)
            this.listener.onItemRemoved(this);
    }

    /**
     * Distance of the top below minY; it is negative once the item has scrolled past that edge.
     */
    public final float getRelativeTop() {
        return this.baseY - this.minY + this.scrollY;
    }

    public final float getGap() {
        return this.gap;
    }

    public final float getWidth() {
        return this.width;
    }

    public final float getOffset() {
        return this.offset;
    }

    public final void resetOffset() {
        this.offset = 0.0F;
    }

    public final float getScale() {
        return this.scale;
    }

    // Remaining scroll distance beyond the slide limit, signed like scrollY; 0 while within the limit.
    public final float getClampedOffset() {
        // With slideLimit 50 and scrollY -80, result is -30 and -30 is returned. With scrollY 80
        // it returns 30, and with scrollY 30 result is 20, so 0 is returned.
        float result = this.slideLimit + (this.scrollY < 0.0F ? this.scrollY : -this.scrollY);
        return result > 0.0F ? 0.0F : this.scrollY < 0.0F ? result : -result;
    }

    public final float getHeight() {
        return this.height;
    }

    public float getSlideLimit() {
        return this.slideLimit;
    }

    public final float getPadding() {
        // Disabled items add no padding and no spacing, so getTotalHeight is 0 for them.
        if (!this.enabled) {
            return 0.0F;
        }
        // Padding is the top clamped to minY, so an item scrolled above that edge still pads by
        // minY.
        return getTop() <= this.minY ? this.minY : getTop();
    }

    public final float getSpacing() {
        if (!this.enabled) {
            return 0.0F;
        }

        boolean atTop = getTop() <= this.minY;

        // A non-fixed item pushed past the slide limit shrinks by the overshoot.
        if (!this.fixed && atTop) {
            float relTop = getRelativeTop();
            // Within the slide limit the full height is kept.
            if (-relTop <= getSlideLimit())
                return this.height;
            // With height 100, slideLimit 50 and relTop -80, the overshoot past the limit is 30,
            // giving 100 - 80 + 50 = 70.
            return this.height + relTop + getSlideLimit();
        }

        return this.height;
    }

    public final float getTotalHeight() {
        // The room an item takes is its clamped top plus its possibly shrunken height.
        return getPadding() + getSpacing();
    }


}
