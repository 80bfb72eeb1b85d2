/*
 * Draws a full-width refresh arrow with a loading label in a GL waterfall list, and reports a tap
 * on it to the listener. The constructor scales all base pixel sizes and loads the texture and
 * label, so release must run once they are no longer needed. setPosition refreshes the tap bounds,
 * arrow direction and visibility. getTop never reports a top above minY, so draw and onTouch act
 * only while the arrow sits at that edge.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.graphics.Paint;
import android.graphics.RectF;

import com.taltenia.loader.TextureLoader;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Arrow item whose drawing and hit testing depend on whether its clamped top has reached minY.
 */
public final class WaterfallArrow extends WaterfallItem {
    private float arrowSize;
    private float arrowScale;
    private float itemHeight;
    private RectF bounds;
    private boolean arrowUp;
    private float textOffset;
    private float arrowOffset;
    private float textSize;
    private TextLabel textLabel;
    private Paint textPaint;
    private Sprite arrowImage;
    /**
     * Visibility the arrow takes while it sits at minY; set from outside before setPosition runs.
     */
    public boolean visibleAtEdge;

    public WaterfallArrow(float argScale) {
        arrowSize = 28f;
        itemHeight = 80f;
        arrowUp = true;
        bounds = new RectF();
        textOffset = 16f;
        arrowOffset = 46f;
        textSize = 20f;

        // All sizes are given at scale 1 and multiplied here, e.g. scale 1.5 gives an item height
        // of 120 and a text size of 30.
        this.scale = argScale;
        textOffset *= scale;
        arrowOffset *= scale;
        arrowSize *= scale;
        itemHeight *= scale;
        textSize *= scale;

        // Height and defaultHeight start equal, so the item reports its full scaled height.
        height = itemHeight;
        defaultHeight = itemHeight;

        arrowImage = TextureLoader.loadTexture("IMAGES/waterfalls_arrow.png");
        visible = true;
        textPaint = DrawUtil.createPaint(textSize, 0x19FFFFFF);
        textLabel = new TextLabel();
        textLabel.setText(FLockerApp.appContext.getString(R.string.loading_prompt), textPaint);
    }

    // The arrow never moves above the minimum position.
    @Override
    public final float getTop() {
        return super.getTop() <= minY ? minY : super.getTop();
    }

    public final void setPosition(float x, float y) {
        // The base method stores its first argument as baseY and its second as scrollY.
        super.setPosition(x, y);
        // The hit box spans the screen width from the clamped top down by the item height.
        this.bounds.set(0.0F, getTop(), GlobalParam.minScreenSize, getTop() + getHeight());
        // At the edge the arrow points down and shows only if visibleAtEdge allows it.
        if (getTop() <= minY)
        {
            this.arrowUp = false;
            this.visible = this.visibleAtEdge;
            return;
        }
        this.arrowUp = true;
        this.visible = true;
    }

    public final void draw(GL10 gl, GlCanvas canvas) {
        // Since getTop is at least minY, drawing happens only when the unclamped top has reached
        // minY.
        if ((getTop() > minY) || (this.hidden)) {
            return;
        }
        float f = GlobalParam.minScreenSize / 2;
        if (this.textLabel != null) {
            this.textLabel.draw(gl, canvas, f, textOffset + getTop(), 17);
        }
        if (this.arrowImage != null) {
            // Scales the texture so its drawn width equals arrowSize, e.g. 28 / 56 gives 0.5.
            this.arrowScale = (this.arrowSize / this.arrowImage.getWidth());
            canvas.drawTextureRotated(gl, this.arrowImage, GlobalParam.minScreenSize / 2, arrowOffset + getTop(), 17, this.arrowScale, this.arrowUp ? 0.0F : 180.0F, 1.0F);
        }
    }

    public final boolean onTouch(TouchTracker tracker) {
        boolean bool = false;
        // Only the touch start point is tested, so a gesture that starts on the arrow counts even
        // if it moves away.
        if (this.bounds.contains(tracker.getStartPos().x, tracker.getStartPos().y)) {
            if (getTop() > minY) {
                return bool;
            }
            // Fires the listener's onRefresh and consumes the touch.
            notifyClicked();
            bool = true;
        }
        return bool;
    }

    public final void reset() {
    }

    /**
     * Frees the label and texture; draw skips them once they are null.
     */
    public final void release() {
        if (this.textLabel != null) {
            this.textLabel.release();
            this.textLabel = null;
        }
        if (this.arrowImage != null) {
            this.arrowImage.release();
            this.arrowImage = null;
        }
        this.bounds = null;
        this.textPaint = null;
    }
}
