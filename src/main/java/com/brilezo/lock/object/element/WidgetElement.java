package com.brilezo.lock.object.element;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekDiyEleExpBean;

import javax.microedition.khronos.opengles.GL10;

/**
 * One item of a {@link TimeDateWeekGroup}: a time or date value drawn as text, or an icon.
 * Positions are in the group's coordinates. A free item sits at posX/posY through its anchor; an
 * item of an {@link AlignGroup} is placed by the group, which writes x and y. width and height
 * stay 0 until measure() ran.
 */
abstract class WidgetElement {
    final TimeDateWeekGroup owner;
    int type;
    int id;
    /** Set when the content changed and the item must be measured and drawn anew. */
    boolean dirty = true;
    boolean measured;
    int gravity = -1;
    float spacing;
    boolean alignX;
    boolean alignY;
    float baseX;
    float baseY;
    float posX;
    float posY;
    /** Lets a type-10 (AM/PM) item take part in one layout while the clock shows 24 hours. */
    boolean forceShow;
    boolean positionFixed;
    float x;
    float y;
    float width;
    float height;
    int anchor;
    /** Set for items that belong to an {@link AlignGroup} (group id above 0). */
    boolean grouped;
    private float margin;

    WidgetElement(TimeDateWeekGroup owner) {
        this.owner = owner;
    }

    /** Reads position, size and spacing from the bin, in dp, multiplied by the screen density. */
    void loadConfig(TimeDateWeekDiyEleExpBean bean) {
        float density = owner.getDensity();
        type = bean.getType();
        id = bean.getmId();
        anchor = bean.getAnchor();
        gravity = bean.getGravity();
        posX = bean.getX() * density;
        posY = bean.getY() * density;
        baseX = posX;
        baseY = posY;
        spacing = bean.getSpace() * density;
        margin = bean.getmPadding() * density;
        positionFixed = bean.ismIsEmbedded();
        grouped = bean.getmGroupId() > 0;
    }

    /** Margin beside the item inside its group, with the user's scale. */
    final float getMargin() {
        return margin * owner.scale;
    }

    /** Gap after the item inside its group, with the user's scale. */
    final float getScaledSpacing() {
        return spacing * owner.scale;
    }

    /** Left edge from posX: anchors 3, 17 and 33 centre the item, 10, 24 and 40 right-align it. */
    final float getAnchoredX() {
        switch (anchor) {
            case 3:
            case 17:
            case 33:
                return posX - width / 2.0F;
            case 10:
            case 24:
            case 40:
                return posX - width;
            default:
                return posX;
        }
    }

    /** Top edge from posY: anchors 3, 6 and 10 centre the item, 33, 36 and 40 put it above. */
    final float getAnchoredY() {
        switch (anchor) {
            case 3:
            case 6:
            case 10:
                return posY - height / 2.0F;
            case 33:
            case 36:
            case 40:
                return posY - height;
            default:
                return posY;
        }
    }

    final float getLeft() {
        return grouped ? x : getAnchoredX();
    }

    final float getTop() {
        return grouped ? y : getAnchoredY();
    }

    final void shiftX(float offset) {
        posX += offset;
        baseX += offset;
        x += offset;
    }

    final void shiftY(float offset) {
        posY += offset;
        baseY += offset;
        y += offset;
    }

    /** Measures the item again (its content changed or it had no size yet). */
    final void relayout() {
        measure();
        measured = true;
    }

    /** Makes what the item draws (text or image); runs before measure(). */
    abstract void prepare();

    /** Sets width and height from the content, at the user's scale. */
    abstract void measure();

    abstract void draw(GL10 gl, GlCanvas canvas);

    abstract void release();
}
