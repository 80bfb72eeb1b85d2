/*
 * Holds the layout state shared by every element kind: scaled position, size, anchor, spacing,
 * source names, per-frame sizes and group membership. loadFromBean fills these from a bean,
 * multiplying coordinates and sizes by the host's scale, and picks a source name list by screen
 * size. Subclasses call it first and then load their own textures. measureFrame caches one frame's
 * scaled size, and selectFrame later copies it into width and height.
 */
package com.brilezo.lock.object.element;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekEleExpBean;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base element model.
 */
abstract class BaseElement {
    final ScreenRenderer host;
    boolean dirty;
    byte type;
    byte srcType;
    int mainIndex;
    int id;
    int alignEleId;
    int anchor;
    float x, y;
    float width, height;
    float refWidth, refHeight;
    float baseWidth, baseHeight;
    float padding;
    float alignSpace;
    String name;
    float space;
    float[] frameWidths;
    float[] frameHeights;
    String[] srcNames;

    boolean hidden;
    boolean embedded;
    LayoutGroup group;

    private BaseElement(ScreenRenderer host) {
        this.host = host;
        space = 0;
    }

    BaseElement(ScreenRenderer host, byte unused) {
        this(host);
    }

    abstract void update();

    abstract void draw(GL10 gl10, GlCanvas canvas);

    abstract void release();

    /**
     * Frame sizes stay 0 until measureFrame has run for i, so selecting an unmeasured frame gives
     * a zero size.
     */
    final void selectFrame(int i) {
        width = frameWidths[i];
        height = frameHeights[i];
        dirty = false;
    }

    /**
     * Scales the base size by the ratio of this texture's size to the reference size. For example,
     * baseWidth 60 with a 40-pixel texture and refWidth 30 gives 80.
     */
    final void measureFrame(int i, Sprite texture) {
        frameWidths[i] = baseWidth * texture.getWidth() / refWidth;
        frameHeights[i] = baseHeight * texture.getHeight() / refHeight;
    }

    void loadFromBean(TimeDateWeekEleExpBean bean) {
        if (!host.isScaleReady()) {
            int sw = GlobalParam.usableHeight + GlobalParam.navBarHeight;
            int lh = GlobalParam.longSide;
            lh = (int) host.getScale();
        }
        x = bean.getX() * host.getScale();
        y = bean.getY() * host.getScale();
        anchor = bean.getAnchor();
        width = bean.getWidth() * host.getScale();
        baseWidth = width;
        height = bean.getHeight() * host.getScale();
        baseHeight = height;
        type = bean.getType();
        this.srcType = bean.getSrctype();
        this.space = bean.getSpace() * host.getScale();
        // Screens whose smaller side is under 720 use the mdpi source list, and all others use the
        // hdpi list.
        srcNames = GlobalParam.minScreenSize < 720 ? bean.getSrcmdpi() : bean.getSrchdpi();

        // Type 10 is forced to srcType 2, so NumberElement draws it as one texture per value
        // rather than per digit.
        if (type == 10) {
            this.srcType = 2;
        }

        name = bean.getmName();
        id = bean.getmId();
        alignEleId = bean.getmAlignByEleId();
        padding = bean.getmPadding() * host.getScale();
        alignSpace = bean.getmAlignSpace() * host.getScale();
        embedded = bean.ismIsEmbedded();

        // Types 7, 8 and 9 get no frame size arrays. For every other type, srcNames must be
        // non-null here because its length sizes the arrays.
        if (type != 9 && type != 8 && type != 7) {
            frameWidths = new float[srcNames.length];
            frameHeights = new float[srcNames.length];
        }

        // Types 7 and 8 never join a group. Other types take the first host group whose groupId
        // matches the bean's group id, and stay ungrouped if none matches.
        if (host.groups != null && type != 8 && type != 7) {
            int gid = bean.getmGroupId();
            group = null;
            for (LayoutGroup g : host.groups) {
                if (g.groupId == gid) {
                    group = g;
                    break;
                }
            }
        }
    }
}
