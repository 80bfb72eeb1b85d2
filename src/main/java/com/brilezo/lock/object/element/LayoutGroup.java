/*
 * Arranges a set of elements, named by id, in a column or a row around an anchored point.
 * loadFromBean reads the orientation, anchor, scaled position and id list. resolveElements must
 * run afterwards, once the host can look elements up by id, to turn the ids into elements. layout
 * then sums the included elements' sizes into the group's box, anchors that box at the position
 * and assigns each element its x and y. NumberElement calls layout whenever its measured size
 * changes.
 */
package com.brilezo.lock.object.element;

import android.graphics.PointF;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.locker.object.json.TimeDateWeekContainerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a group of elements in a row or a column.
 */
final class LayoutGroup {
    final ScreenRenderer host;
    int groupId;
    private int orientation;
    private float posX, posY;
    private float width, height;
    private int anchor;
    private List<Integer> elementIds;
    private List<BaseElement> elements;

    private LayoutGroup(ScreenRenderer host) {
        this.host = host;
    }

    LayoutGroup(ScreenRenderer host, byte unused) {
        this(host);
    }

    final void layout() {
        if (elements == null) {
            return;
        }

        float w = 0;
        float h = 0;
        for (BaseElement e : elements) {
            // A type 10 element counts toward the box only when the host's optionalVisible is set
            // or the element is marked hidden, which NumberElement.retainValue does for type 10.
            if (e.type != 10 || host.optionalVisible || e.hidden) {
                // orientation 2 stacks elements in a column, otherwise in a row
                if (orientation == 2) {
                    // In a column, heights add up, plus alignSpace for each element that has an
                    // align id. The width is the widest element plus its padding. For example, A
                    // (h 20, w 40) and B (h 30, w 50, padding 4, alignSpace 5, align id set) give
                    // h 55 and w 54.
                    h += e.height;
                    if (e.alignEleId > 0) {
                        h += e.alignSpace;
                    }
                    float ew = e.width;
                    if (e.padding > 0) {
                        ew = ew + e.padding;
                    }
                    if (w < ew) {
                        w = ew;
                    }
                } else {
                    // A row mirrors the column case: widths add up, plus alignSpace for aligned
                    // elements, and the height is the tallest element plus its padding.
                    w += e.width;
                    if (e.alignEleId > 0) {
                        w += e.alignSpace;
                    }
                    float eh = e.height;
                    if (e.padding > 0) {
                        eh = eh + e.padding;
                    }
                    if (h < eh) {
                        h = eh;
                    }
                }
            }
        }
        width = w;
        height = h;

        // The whole box is anchored once, and every element is then placed from its top-left
        // corner.
        PointF pos = ScreenRenderer.computeAnchoredPoint(posX, posY, anchor, width, height);
        float originX = pos.x;
        float originY = pos.y;

        for (BaseElement e : elements) {
            // A type 10 element is placed only under the same condition that counted it into the
            // box. Otherwise it keeps its old position, and its hidden flag is cleared in both
            // cases.
            if (e.type == 10) {
                if (host.optionalVisible || e.hidden) {
                    e.hidden = false;
                } else {
                    e.hidden = false;
                    continue;
                }
            }
            if (orientation == 2) {
                e.y = originY;
                // The next element starts below this one, after its height plus alignSpace when it
                // has an align id.
                originY = (originY + e.height) + (e.alignEleId > 0 ? e.alignSpace : 0);

                // Within the column width, anchor 8 aligns the element to the right edge minus
                // padding, 1 centres it, and 4 or any other value insets it from the left by
                // padding. For example, width 54, element 50, padding 4 and anchor 8 give x equal
                // to originX.
                switch (e.anchor) {
                case 8:
                    e.x = originX + width - e.padding - e.width;
                    break;

                case 1:
                    e.x = originX + (width - e.width + e.padding) / 2;
                    break;

                case 4:
                default:
                    e.x = originX + e.padding;
                    break;
                }

            } else {
                e.x = originX;
                originX = originX + e.width + (e.alignEleId > 0 ? e.alignSpace : 0);

                // Within the row height, anchor 32 aligns the element to the bottom minus padding,
                // 2 centres it, and 16 or any other value insets it from the top by padding.
                switch (e.anchor) {
                case 16:
                    e.y = originY + e.padding;
                    break;

                case 32:
                    e.y = originY + height - e.padding - e.height;
                    break;

                case 2:
                    e.y = originY + (height - e.height + e.padding) / 2;
                    break;

                default:
                    e.y = originY + e.padding;
                    break;
                }
            }
        }
    }

    final void loadFromBean(TimeDateWeekContainerBean bean) {
        groupId = bean.getmId();
        orientation = bean.getmOrientation();
        if (!host.isScaleReady()) {
            int sw = GlobalParam.usableHeight + GlobalParam.navBarHeight;
            int lh = GlobalParam.longSide;
            lh = (int) host.getScale();
        }
        posX = bean.getX() * host.getScale();
        posY = bean.getY() * host.getScale();
        anchor = bean.getmAnchor();
        elementIds = bean.getmIds();
    }

    /**
     * Ids with no matching element are dropped, so layout only sees elements the host can find.
     * Each call rebuilds the list from the ids.
     */
    final void resolveElements() {
        if (elementIds == null) {
            return;
        }

        elements = new ArrayList<BaseElement>();
        for (Integer el : elementIds) {
            BaseElement e = host.findElement(el.intValue());
            if (e != null) {
                elements.add(e);
            }
        }
    }

    final void release() {
        if (elementIds != null) {
            elementIds.clear();
            elementIds = null;
        }
        if (elements != null) {
            elements.clear();
            elements = null;
        }
    }
}
