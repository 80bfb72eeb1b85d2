/*
 * Draws a sprite animation at the element's scaled position, shifted by the renderer's current
 * offsets. loadFromBean first runs the shared bean parsing and then asks the owner for a sprite
 * built from the first source name. Each draw call positions, draws and then advances that sprite,
 * and release drops the names and the sprite.
 */
package com.brilezo.lock.object.element;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.locker.object.json.TimeDateWeekEleExpBean;

import javax.microedition.khronos.opengles.GL10;

/**
 * Animation element implementation.
 */
final class AnimationElement extends BaseElement {
    final ScreenRenderer owner;
    Sprite animation;

    private AnimationElement(ScreenRenderer host) {
        super(host, (byte) 0);
        owner = host;
    }

    AnimationElement(ScreenRenderer host, byte unused) {
        this(host);
    }

    @Override
    final void update() {
    }

    @Override
    final void loadFromBean(TimeDateWeekEleExpBean bean) {
        super.loadFromBean(bean);
        if (srcNames != null && srcNames[0] != null) {
            animation = owner.loadSound(srcNames[0]);
        }
    }

    @Override
    final void draw(GL10 gl, GlCanvas canvas) {
        if (animation != null) {
            animation.setPosition(owner.getOffsetX() + x, owner.getOffsetY() + y);
            animation.draw(gl, canvas);
            // Advancing after drawing means each call shows the frame that the previous call set
            // up.
            animation.update();
        }
    }

    @Override
    final void release() {
        srcNames = null;
        if (animation != null) {
            animation.release();
            animation = null;
        }
    }
}
