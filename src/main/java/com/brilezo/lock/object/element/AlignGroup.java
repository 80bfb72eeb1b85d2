/*
 * Lays out WidgetElement children as one row or column and pushes other elements or groups flush
 * against its four sides. loadConfig copies ids, anchor, orientation, density-scaled position and
 * paddings from a TimeDateWeekContainerBean. resolveChildren must then turn the child ids into
 * elements through the owning TimeDateWeekGroup before layoutChildren does any work or shiftX and
 * shiftY are called. alignChildren first lays the children out, measuring the content box and
 * placing each child from the anchored origin. It then moves each listed neighbour outside the
 * matching edge.
 */
package com.brilezo.lock.object.element;

import android.graphics.PointF;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.locker.object.json.TimeDateWeekContainerBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AlignGroup {
    /**
     * All four id lists are looked up first as elements, then as containers; a null list skips
     * that side and an id matching neither is ignored.
     */
    private List<Integer> alignBottomIds;
    private List<Integer> alignLeftIds;
    /**
     * loadConfig copies these from the config, and another group's alignChildren sets them to true
     * on a target after moving it on that axis.
     */
    boolean alignX;
    boolean alignY;
    /**
     * getAnchoredX and getAnchoredY use this code to turn posX and posY into the content's left
     * and top edge.
     */
    private int anchor;
    /**
     * baseX and baseY start equal to posX and posY in loadConfig, and shiftX and shiftY move them
     * by the same offsets.
     */
    float baseX;
    float baseY;
    private List<Integer> childIds;
    private List<WidgetElement> children;
    /**
     * Set by layoutChildren; while either is zero, another group's alignChildren lays this group
     * out again instead of moving it.
     */
    float contentHeight;
    float contentWidth;
    int groupId;
    private List<Integer> alignRightIds;
    /**
     * Value 2 stacks children top to bottom; any other value lines them up left to right.
     */
    private int orientation;

    final TimeDateWeekGroup owner;
    /**
     * Gap kept between this group's edge and a target aligned to that side; the scaledPadding
     * methods apply owner.scale when it is read.
     */
    private float paddingBottom;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    float posX;
    float posY;
    private List<Integer> alignTopIds;

    private AlignGroup(TimeDateWeekGroup dateGroup) {
        this.owner = dateGroup;
    }

    AlignGroup(TimeDateWeekGroup dateGroup, byte unused) {
        this(dateGroup);
    }

    private float scaledPaddingLeft() {
        return paddingLeft * owner.scale;
    }

    private float scaledPaddingRight() {
        return paddingRight * owner.scale;
    }

    private float scaledPaddingTop() {
        return paddingTop * owner.scale;
    }

    private float scaledPaddingBottom() {
        return paddingBottom * owner.scale;
    }

    /**
     * Anchors 3, 17 and 33 subtract half the width, anchors 10, 24 and 40 subtract the whole
     * width, and any other anchor keeps posX; with posX 100 and contentWidth 40, anchor 17 gives
     * 80 and anchor 24 gives 60.
     */
    final float getAnchoredX() {
        float f;
        switch (anchor) {
            case 3:
            case 17:
            case 33:
                f = posX - contentWidth / 2.0F;
                break;

            case 10:
            case 24:
            case 40:
                f = posX - contentWidth;
                break;
            default:
                f = posX;
                break;
        }

        return f;
    }

    /**
     * Moves the position, the base position and every resolved child by the same offset, so their
     * relative layout is kept; another group's alignChildren calls it to place this group.
     */
    final void shiftX(float offset) {
        posX += offset;
        baseX += offset;
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            WidgetElement timeDateItem = (WidgetElement) iterator.next();
            timeDateItem.shiftX(offset);
        }
    }

    /**
     * Positions and paddings are multiplied by owner.getScale() here, and the scaledPadding
     * methods multiply them again by owner.scale.
     */
    final void loadConfig(TimeDateWeekContainerBean conf) {
        groupId = conf.getmId();
        alignBottomIds = conf.getAlignbottombyid();
        alignLeftIds = conf.getAlignleftbyid();
        alignRightIds = conf.getAlignrightbyid();
        alignTopIds = conf.getAligntopbyid();
        alignX = conf.isIsalignx();
        alignY = conf.isIsaligny();
        orientation = conf.getmOrientation();

        if (!owner.isScaleReady()) {
            int usableHeight = GlobalParam.usableHeight;
            int screenWidth = GlobalParam.screenWidth;
            int screenHeight = GlobalParam.screenHeight;
            owner.getDensity();
        }

        posX = (conf.getX() * owner.getDensity());
        posY = (conf.getY() * owner.getDensity());
        baseX = posX;
        baseY = posY;
        anchor = conf.getmAnchor();

        childIds = conf.getmIds();
        paddingLeft = (conf.getPaddingleft() * owner.getDensity());
        paddingRight = (conf.getPaddingright() * owner.getDensity());
        paddingTop = (conf.getPaddingtop() * owner.getDensity());
        paddingBottom = (conf.getPaddingbottom() * owner.getDensity());
    }

    /**
     * Anchors 3, 6 and 10 subtract half the height, anchors 33, 36 and 40 subtract the whole
     * height, and any other anchor keeps posY; with posY 200 and contentHeight 50, anchor 6 gives
     * 175 and anchor 36 gives 150.
     */
    final float getAnchoredY() {
        float pos;

        switch (anchor) {
            case 3:
            case 6:
            case 10:
                pos = posY - contentHeight / 2.0F;
                break;

            case 33:
            case 36:
            case 40:
                pos = posY - contentHeight;
                break;
            default:
                pos = posY;
                break;
        }

        return pos;
    }

    final void shiftY(float offset) {
        posY += offset;
        baseY += offset;
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            WidgetElement dateTimeItem = (WidgetElement) iterator.next();
            dateTimeItem.shiftY(offset);
        }
    }

    /**
     * 按四个方向对齐指定 id 的元素
     * <p/>
     * 区分是View 还是 TimeDateWeekContainer
     */
    final void alignChildren() {
        // Runs first so that the content size and anchored edges used by every offset below match
        // the current children.
        layoutChildren();

        // A left target's right edge goes to this group's left edge minus the scaled padding: an
        // anchored X of 100, padding 10 and a target at 20 with width 30 give a shift of 100 - 10
        // - 50 = 40.
        if (alignLeftIds != null) {
            Iterator iterator = alignLeftIds.iterator();
            while (iterator.hasNext()) {
                int id = ((Integer) iterator.next()).intValue();
                WidgetElement delta = owner.findElementById(id);

                if (delta == null) { // TimeDateWeekContainer
                    AlignGroup alignGroup = owner.findContainerById(id);
                    if (alignGroup != null) {
                        // A zero width or height gives no edge to place, so the target is laid out
                        // again instead of moved, and its alignX is left unchanged.
                        if ((alignGroup.contentWidth != 0.0F) && (alignGroup.contentHeight != 0.0F)) {
                            float deltaX = alignGroup.getAnchoredX() + alignGroup.contentWidth;
                            alignGroup.alignX = true;
                            alignGroup.shiftX(getAnchoredX() - scaledPaddingLeft() - deltaX);
                        }
                        else {
                            alignGroup.layoutChildren();
                        }
                    }
                }
                else if ((delta.width != 0.0F) && (delta.height != 0.0F)) {
                    float deltaX = delta.getAnchoredX() + delta.width;
                    delta.alignX = true;
                    delta.shiftX((getAnchoredX() - paddingLeft * this.owner.scale) - deltaX);
                }
                else {
                    delta.relayout();
                }
            }
        }
        // A right target's left edge goes to this group's right edge (anchored X plus
        // contentWidth) plus the scaled right padding.
        if (alignRightIds != null) {
            Iterator iterator = alignRightIds.iterator();
            while (iterator.hasNext()) {
                int id = ((Integer) iterator.next()).intValue();
                WidgetElement widgetElement = owner.findElementById(id);

                if (widgetElement == null) {
                    AlignGroup alignGroup = owner.findContainerById(id);
                    if (alignGroup != null) {
                        if ((alignGroup.contentWidth != 0.0F) && (alignGroup.contentHeight != 0.0F)) {
                            float delta = alignGroup.getAnchoredX();
                            alignGroup.alignX = true;
                            alignGroup.shiftX(getAnchoredX() + contentWidth + scaledPaddingRight() - delta);
                        }
                        else {
                            alignGroup.layoutChildren();
                        }
                    }
                }
                else if ((widgetElement.width != 0.0F) && (widgetElement.height != 0.0F)) {
                    float delta = widgetElement.getAnchoredX();
                    widgetElement.alignX = true;
                    widgetElement.shiftX(getAnchoredX() + contentWidth + scaledPaddingRight() - delta);
                }
                else {
                    widgetElement.relayout();
                }
            }
        }
        // A top target's bottom edge goes to this group's top edge minus the scaled top padding.
        if (alignTopIds != null) {
            Iterator iterator = alignTopIds.iterator();
            while (iterator.hasNext()) {
                int id = ((Integer) iterator.next()).intValue();
                WidgetElement delta = owner.findElementById(id);

                if (delta == null) { // not View.
                    AlignGroup alignGroup = owner.findContainerById(id);
                    if (alignGroup != null) {
                        if ((alignGroup.contentWidth != 0.0F) && (alignGroup.contentHeight != 0.0F)) {
                            float deltaY = alignGroup.getAnchoredY() + alignGroup.contentHeight;
                            alignGroup.alignY = true;
                            alignGroup.shiftY(getAnchoredY() - scaledPaddingTop() - deltaY);
                        }
                        else {
                            alignGroup.layoutChildren();
                        }
                    }
                }
                else if ((delta.width != 0.0F) && (delta.height != 0.0F)) {
                    float deltaY = delta.getAnchoredY() + delta.height;
                    delta.alignY = true;
                    delta.shiftY((getAnchoredY() - paddingTop * this.owner.scale) - deltaY);
                }
                else {
                    delta.relayout();
                }
            }
        }
        // A bottom target's top edge goes to this group's bottom edge plus the scaled bottom
        // padding.
        if (alignBottomIds != null) {
            Iterator iterator = alignBottomIds.iterator();
            while (iterator.hasNext()) {
                int id = ((Integer) iterator.next()).intValue();
                WidgetElement widgetElement = owner.findElementById(id);

                if (widgetElement == null) {
                    AlignGroup alignGroup = owner.findContainerById(id);

                    if (alignGroup != null) {
                        if ((alignGroup.contentWidth != 0.0F) && (alignGroup.contentHeight != 0.0F)) {
                            float deltaY = alignGroup.getAnchoredY();
                            alignGroup.alignY = true;
                            alignGroup.shiftY(getAnchoredY() + contentHeight + scaledPaddingBottom() - deltaY);
                        }
                        else {
                            alignGroup.layoutChildren();
                        }
                    }
                }
                else if ((widgetElement.width != 0.0F) && (widgetElement.height != 0.0F)) {
                    float deltaY = widgetElement.getAnchoredY();
                    widgetElement.alignY = true;
                    widgetElement.shiftY(getAnchoredY() + contentHeight + scaledPaddingBottom() - deltaY);
                }
                else {
                    widgetElement.relayout();
                }
            }
        }
        // The owner is refreshed once, after all four sides have been handled.
        owner.refresh();
    }

    /**
     * A first pass sums the children along the layout axis and keeps the largest cross size; a
     * second pass places each child from the anchored origin. Nothing happens while children is
     * null.
     */
    final void layoutChildren() {
        Iterator iterator;
        float deltaX;
        float deltaY;

        if (children != null) {
            iterator = children.iterator();
            deltaX = 0.0F;
            deltaY = 0.0F;
            for (; ; ) {
                if (!iterator.hasNext())
                    break;
                WidgetElement element = (WidgetElement) iterator.next();

                // type 10 is only shown in 12-hour mode unless forced
                if ((element.type == 10) && (!owner.use12Hour)) {
                    if ((owner.use12Hour) || (!element.forceShow)) {
                        continue;
                    }
                }
                float width;
                // Vertical stack: deltaX sums the heights, plus scaled spacing when spacing is
                // positive, and deltaY keeps the widest width plus any positive margin, which is
                // why deltaY becomes contentWidth below.
                if (orientation == 2) {
                    width = deltaX + element.height;
                    if (element.spacing > 0) {
                        width += element.getScaledSpacing();
                    }
                    float height = element.width;

                    if (element.getMargin() > 0.0F) {
                        height += element.getMargin();
                    }

                    deltaY = height > deltaY ? height : deltaY;
                    deltaX = width;
                }
                else {
                    // Horizontal row: widths 30 and 50 and heights 20 and 25, with no spacing or
                    // margin, give deltaY 80 as contentWidth and deltaX 25 as contentHeight.
                    deltaY += element.width;

                    if (element.spacing > 0) {
                        deltaY += element.getScaledSpacing();
                    }

                    width = element.height;

                    if (element.getMargin() > 0.0F) {
                        width = element.getMargin() + width;
                    }

                    deltaX = deltaX > width ? deltaX : width;
                }
            }
            this.contentWidth = deltaY;
            this.contentHeight = deltaX;
            // The returned point, derived from the position, the anchor and the new content size,
            // is where the running x and y start.
            PointF origin = TimeDateWeekGroup.computeAnchoredPoint(this.posX, this.posY, this.anchor, this.contentWidth, this.contentHeight);
            float x = origin.x;
            float y = origin.y;
            Iterator childIterator = this.children.iterator();
            while (childIterator.hasNext()) {
                WidgetElement element = (WidgetElement) childIterator.next();
                // Type 10 is skipped under the same test as in the sizing pass, and forceShow is
                // cleared either way, so forcing lasts for one layout.
                if (element.type == 10) {
                    if ((!this.owner.use12Hour) && (this.owner.use12Hour || !element.forceShow)) {
                        element.forceShow = false;
                        continue;
                    }
                    element.forceShow = false;
                }
                // The running y advances by height plus scaled spacing. Gravity 1 centres the
                // child across contentWidth, 8 aligns it right less the margin, and 4 or any other
                // value places it margin from the left.
                if (this.orientation == 2) {
                    element.y = y;
                    y += element.height + element.getScaledSpacing();
                    switch (element.gravity) {
                        case 1:
                            element.x = (x + (this.contentWidth - element.width + element.getMargin()) / 2.0F);
                            break;
                        case 4:
                            element.x = (x + element.getMargin());
                            break;
                        case 8:
                            // With x 10, contentWidth 80, width 30 and margin 5 this gives 55,
                            // leaving the child's right edge 5 short of the box edge.
                            element.x = (this.contentWidth + x - element.getMargin() - element.width);
                            break;
                        default:
                            element.x = (x + element.getMargin());
                    }

                }
                else {
                    // The running x advances by width plus scaled spacing. Gravity 2 centres the
                    // child within contentHeight, 32 aligns it to the bottom less the margin, and
                    // 16 or any other value places it margin below the top.
                    element.x = x;
                    x += element.width + element.getScaledSpacing();
                    switch (element.gravity) {
                        case 2:
                            element.y = (y + (this.contentHeight - element.height + element.getMargin()) / 2.0F);
                            break;
                        case 16:
                            element.y = (y + element.getMargin());
                            break;
                        case 32:
                            element.y = (this.contentHeight + y - element.getMargin() - element.height);
                            break;
                        default:
                            element.y = (y + element.getMargin());
                    }

                }
            }

            this.owner.refresh();
        }
    }

    /**
     * Rebuilds children in childIds order and drops ids with no matching element; a null childIds
     * leaves children as it was.
     */
    final void resolveChildren() {
        if (childIds != null) {
            children = new ArrayList();
            for (Integer id : childIds) {
                WidgetElement widgetElement = owner.findElementById(id);
                if (widgetElement != null) {
                    children.add(widgetElement);
                }
            }
        }
    }

    /**
     * After this, layoutChildren does nothing, and resolveChildren leaves children null until
     * loadConfig sets childIds again.
     */
    final void release() {
        if (childIds != null) {
            childIds.clear();
            childIds = null;
        }
        if (children != null) {
            children.clear();
            children = null;
        }
    }
}
