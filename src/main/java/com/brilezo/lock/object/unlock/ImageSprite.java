/*
 * Static or animated image in the unlock scene that can reveal a linked ButtonSprite. The last
 * constructor argument picks the mode: a Sprite is loaded and positioned, and anything else is
 * cast to a texture and rendered once. draw() either advances the player or draws the texture
 * scaled by alpha. handleTouch() tests the touch start against a box padded by 16 times alpha and
 * activates the owner button on an isDisabled event.
 */
package com.brilezo.lock.object.unlock;

import android.annotation.SuppressLint;
import android.graphics.RectF;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class ImageSprite extends BaseSprite {

    protected com.taltenia.Sprite texture;
    private ButtonSprite owner;
    /** Optional light overlay of the effect; BaseEffect resets its state after each draw. */
    StateSprite light;

    public ImageSprite(GL10 gl10, float scale, ButtonSprite relativeTo, boolean isBottomPosition, float left, float top, float right, float bottom, int frameIndex, Object playerOrTexture) {
        super(scale, isBottomPosition, left, top, right, bottom, frameIndex);
        owner = relativeTo;
        if (playerOrTexture instanceof Sprite) {
            player = (Sprite) playerOrTexture;
            if (player != null) {
                player.load(gl10);
                player.setPosition(this.left, this.top);
            }
        } else {
            // In this branch the argument must be a non-null texture, because render is called on
            // it directly.
            texture = (com.taltenia.Sprite) playerOrTexture;
            texture.render(gl10);
        }
    }

    /**
     * An animated player is drawn at left/top directly, while a texture is moved back by the right
     * and bottom margins.
     */
    private float getDrawX() {
        return player != null ? this.left : this.left - this.right;
    }

    private float getDrawY() {
        return player != null ? this.top : this.top - this.bottom;
    }

    public final void draw(GL10 gl, GlCanvas canvas) {
        if (player != null) {
            player.draw(gl, canvas);
            player.update();
            // Action "0" plays once, and action 1 takes over when it finishes.
            if (player.getActionName().equals("0")) {
                if (player.isFinished()) {
                    player.setAction(1);
                }
            }
        } else if (texture != null) {
            canvas.drawTextureScaled(gl, texture, getDrawX(), getDrawY(), alpha, alpha);
        }
    }

    public final boolean handleTouch(TouchTracker touchTracker) {
        float x = touchTracker.getStartPos().x;
        float y = touchTracker.getStartPos().y;
        boolean z;
        if (player == null && texture == null) {
            z = false;
        } else {
            int threshold = (int) (16.0f * this.alpha);
            float boundLeft = getDrawX() - threshold;
            float boundTop = getDrawY() - threshold;
            float drawX = getDrawX();
            // Example: alpha 2, a texture 50 wide and drawX 100 give a threshold of 32 and a box
            // from 68 to 232 horizontally.
            float boundRight = threshold + ((player != null ? getWidth() : this.texture.getWidth() * this.alpha) + drawX);
            float drawY = getDrawY();
            float height = player != null ? getHeight() : this.texture.getHeight() * this.alpha;
            z = new RectF(boundLeft, boundTop, boundRight, height + drawY + threshold).contains(x, y);
        }
        if (!z) {
            return false;
        }
        // A touch inside the box is consumed even when the owner is missing or already active.
        if (touchTracker.isDisabled() && owner != null && !owner.active) {
            owner.activate();
        }
        return true;
    }

    @Override
    public final void release() {
        // Texture and owner are cleared after the player, so one call frees both modes.
        super.release();
        if (this.texture != null) {
            this.texture.release();
            this.texture = null;
        }
        this.owner = null;
    }
}
