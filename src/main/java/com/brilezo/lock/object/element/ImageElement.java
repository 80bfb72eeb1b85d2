package com.brilezo.lock.object.element;

import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekEleExpBean;

import javax.microedition.khronos.opengles.GL10;

/**
 * Image element implementation.
 */
final class ImageElement extends BaseElement {
    final ScreenRenderer owner;
    Sprite texture;

    private ImageElement(ScreenRenderer host) {
        super(host, (byte) 0);
        owner = host;
    }

    ImageElement(ScreenRenderer host, byte unused) {
        this(host);
    }

    @Override
    final void update() {
    }

    /**
     * Only the first source name is used. Without one, texture stays null and draw does nothing.
     */
    @Override
    final void loadFromBean(TimeDateWeekEleExpBean bean) {
        super.loadFromBean(bean);
        if (srcNames != null && srcNames[0] != null) {
            texture = owner.loadImageTexture(srcNames[0]);
        }
    }

    @Override
    final void draw(GL10 gl, GlCanvas canvas) {
        if (texture != null) {
            // The texture is uploaded lazily on the GL thread at first draw.
            if (!texture.isLoaded()) {
                texture.render(gl);
            }
            canvas.drawTextureAligned2(gl, texture.getTextureId(),
                    owner.getOffsetX() + x, owner.getOffsetY() + y,
                    width, height, anchor, 1);
        }
    }

    @Override
    final void release() {
        // Drops this element's reference. Nulling the field makes a second release a no-op.
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
