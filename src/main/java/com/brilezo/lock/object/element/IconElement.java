package com.brilezo.lock.object.element;

import com.brilezo.lock.config.GlobalParam;
import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekDiyEleExpBean;

import javax.microedition.khronos.opengles.GL10;

/**
 * A fixed picture of a {@link TimeDateWeekGroup} (type 9): the first image of its source list
 * (mdpi list on screens under 720 on the short side), drawn at the user's scale.
 */
final class IconElement extends WidgetElement {
    private String imageName;
    private Sprite image;

    IconElement(TimeDateWeekGroup owner, byte unused) {
        super(owner);
    }

    @Override
    void loadConfig(TimeDateWeekDiyEleExpBean bean) {
        super.loadConfig(bean);
        String[] names = GlobalParam.minScreenSize < 720 ? bean.getSrcmdpi() : bean.getSrchdpi();
        imageName = names != null && names.length > 0 ? names[0] : null;
    }

    @Override
    final synchronized void prepare() {
        if (image == null && imageName != null) {
            image = owner.loadImageTexture(imageName);
        }
    }

    @Override
    final synchronized void measure() {
        if (image != null) {
            width = image.getWidth() * owner.getDensity() * owner.scale;
            height = image.getHeight() * owner.getDensity() * owner.scale;
        }
    }

    @Override
    final void draw(GL10 gl, GlCanvas canvas) {
        if (image == null) {
            return;
        }
        if (dirty) {
            measure();
            dirty = false;
        }
        if (!image.isLoaded()) {
            image.render(gl);
        }
        canvas.drawTexture(gl, image, owner.getOffsetX() + getLeft(), owner.getOffsetY() + getTop(), width, height);
    }

    @Override
    final synchronized void release() {
        if (image != null) {
            image.release();
            image = null;
        }
    }
}
