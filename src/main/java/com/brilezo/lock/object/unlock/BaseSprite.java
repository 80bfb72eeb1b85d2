/*
 * Base for scaled sprites in the unlock scene. The constructor multiplies each margin by scale and
 * keeps scale in alpha. Unless the sprite is bottom-positioned, it also shifts top down so that a
 * layout longSide tall, times scale, ends at usableHeight plus navBarHeight. Subclasses assign
 * player and use frameIndex as their active action. The size getters apply alpha only once
 * GlobalParam.hasInit is set.
 */
package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.layout.Margins;

public class BaseSprite extends Margins {
    protected Sprite player;

    public BaseSprite(float scale, boolean isBottomPosition, float left, float top, float right, float bottom, int active) {
        alpha = scale;
        this.left = left * scale;
        float currentHeight;
        if (isBottomPosition) {
            currentHeight = 0.0f;
        } else {
            // Example: usableHeight 1800, navBarHeight 120 and longSide 1280 give an offset of 0
            // at scale 1.5, or 640 at scale 1.0.
            currentHeight = (GlobalParam.usableHeight + GlobalParam.navBarHeight) - (scale * GlobalParam.longSide);
        }
        this.top = currentHeight + (top * scale);
        this.right = right * scale;
        this.bottom = bottom * scale;
        frameIndex = active;
    }

    public final float getWidth() {
        float w = player.getWidth();
        if (GlobalParam.hasInit) {
            return alpha * w;
        }
        return w;
    }

    public final float getHeight() {
        float h = player.getHeight();
        if (GlobalParam.hasInit) {
            h *= alpha;
        }
        return h;
    }

    protected int frameIndex;

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
