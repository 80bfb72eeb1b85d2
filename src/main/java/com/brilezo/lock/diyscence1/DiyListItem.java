/*
 * Shows one row of a DIY list drawn with OpenGL: a text label, an optional select icon at the
 * right and an optional close icon at the left. The constructor scales every size by the owning
 * scene's unit scale, cuts a long label down to one line ending in "...", and loads the sprites.
 * DiyListScene positions each row by index and scroll offset, calls draw each frame, sets
 * highlighted, sound-visible and pressed state from touches, and calls release when items are
 * removed or paused.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.lib.graphics.TextWrapper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.log.FileLogger;
import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.taltenia.text.TextLabel;

import javax.microedition.khronos.opengles.GL10;

public class DiyListItem {
    boolean closable;
    final DiyListScene scene;
    boolean pressed;
    Sprite selectIcon;
    Sprite closeIcon;
    private TextLabel label;
    private boolean imagesLoaded;
    /**
     * These sizes are base values that the constructor multiplies once by the scene's unit scale,
     * so at a scale of 2 an iconSize of 24 becomes 48.
     */
    private float iconSize = 24f;
    private float iconPadding = 24f;
    private float maxTextWidth = 300f;
    private float textX;
    private boolean highlighted;
    private float closeX = 24f;
    private float hitWidth = 64f;
    private float minHeight = 44f;
    private float margin = 5f;
    private boolean soundVisible;

    public DiyListItem(final DiyListScene scene, String labelText,
            boolean isCloseVisible, String closeIconFileName) {
        this.scene = scene;
        try {
            this.iconSize *= scene.getUnitScale();
            this.iconPadding *= scene.getUnitScale();
            this.maxTextWidth *= scene.getUnitScale();
            this.minHeight *= scene.getUnitScale();
            this.margin *= scene.getUnitScale();
            this.closeX *= scene.getUnitScale();
            this.hitWidth *= scene.getUnitScale();
            Paint labelPaint = scene.createTextPaint();
            this.textX = 64f * scene.getUnitScale();
            if (labelText != null) {
                // A label wider than maxTextWidth is wrapped to the width left after "..." and
                // only the first wrapped line is kept, so "Morning alarm sound" that overflows
                // could become "Morning alarm..." and always fits.
                if (labelPaint.measureText(labelText) > this.maxTextWidth) {
                    float width = this.maxTextWidth - labelPaint.measureText("...");
                    String[] names = TextWrapper.wrap(labelText, width, labelPaint);
                    if (names != null && names.length != 0) {
                        labelText = names[0] + "...";
                    }
                }
            }
            this.label = new TextLabel();
            this.label.setText(labelText, labelPaint);
            // draw reads imagesLoaded before using selectIcon; it is set just before the select
            // texture loads, and an exception caught below leaves the label or sprites unset.
            this.imagesLoaded = true;
            if (this.imagesLoaded) {
                this.selectIcon = TextureLoader
                        .loadTexture("IMAGES/ui_item_select_sound.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error(e);
        }
        // The close icon loads outside the try, so a texture failure here is not caught by this
        // constructor.
        this.closable = isCloseVisible;
        if (isCloseVisible) {
            // An empty or null file name falls back to the default close image under IMAGES/.
            closeIconFileName = TextUtils.isEmpty(closeIconFileName) ?
                    "ui_item_close.png" : closeIconFileName;
            String closeImagePath = "IMAGES/" + closeIconFileName;
            this.closeIcon = TextureLoader.loadTexture(closeImagePath);
        }
    }

    /**
     * Each field is cleared before its sprite is released, so a second call finds nulls and does
     * nothing.
     */
    public final void release() {
        Sprite iconImage;
        if (this.closeIcon != null) {
            iconImage = this.closeIcon;
            this.closeIcon = null;
            iconImage.release();
        }
        if (this.label != null) {
            this.label.release();
            this.label = null;
        }
        if (this.selectIcon != null) {
            iconImage = this.selectIcon;
            this.selectIcon = null;
            iconImage.release();
        }
    }

    public final void draw(GL10 gl, GlCanvas canvas, int index, float offset) {
        // yOffset is the vertical centre of the row before scrolling: with height 100, itemHeight
        // 80 and index 2 it is 100 + 40 + 160 = 300.
        float yOffset = scene.height + scene.itemHeight / 2f + scene.itemHeight * index;
        if (this.highlighted) {
            // The highlight fills the whole row band from its top to its bottom edge, shifted by
            // the scroll offset; pressed rows get a different fill color from merely highlighted
            // ones.
            canvas.fillRect(gl, 0.0f, GlobalParam.minScreenSize,
                    scene.height  + scene.itemHeight
                            * index + offset,
                    scene.height + scene.itemHeight * (index + 1) + offset,
                    this.pressed ? 1291780096 : 1291845631);
        }
        this.label.draw(gl, canvas, this.textX, yOffset + offset, 6);
        float xOffset = GlobalParam.minScreenSize
                - scene.getBarSize() - this.iconSize;
        if (this.imagesLoaded) {
            // Icons are scaled so their drawn width equals iconSize: a 96-pixel texture with
            // iconSize 48 gives a scale of 0.5.
            float scale = this.iconSize / this.selectIcon.getWidth();
            if (this.soundVisible) {
                canvas.drawTextureRotated(gl, this.selectIcon, xOffset, yOffset + offset, 6, scale,
                        0.0f, 1.0f);
            }
            if (this.closable) {
                scale = this.iconSize / this.closeIcon.getWidth();
                canvas.drawTextureRotated(gl, this.closeIcon, this.closeX, yOffset + offset, 6, scale,
                        0.0f, 1.0f);
            }
        }
        // A one-pixel divider is drawn along the bottom edge of the row, which is also the top
        // edge of the next row.
        canvas.drawLine(gl, 0.0f, scene.height + scene.itemHeight * (index + 1) + offset,
                GlobalParam.minScreenSize, scene.height + scene.itemHeight * (index + 1) + offset, 1f, 436207615);
    }

    public final void setHighlighted(final boolean value) {
        this.highlighted = value;
    }

    /**
     * Only closable rows can report a hit, and only inside the close strip from x 0 to hitWidth
     * and within the row, inset by one pixel top and bottom; y is compared against unscrolled row
     * positions, so callers must add the scroll distance themselves.
     */
    public final boolean hitTest(float x, float y, int index) {
        boolean consumed = false;
        float yOffset = scene.height + scene.itemHeight * index;
        RectF delRect = null;
        if (this.closable) {
            delRect = new RectF(0.0F, yOffset + 1.0F,
                    0.0F + hitWidth, yOffset + scene.itemHeight - 1.0F);
            if (delRect.contains(x, y))  {
                this.pressed = true;
                consumed = true;
            }
        }

        return consumed;
    }

    public final void setSoundVisible(final boolean value) {
        this.soundVisible = value;
    }
}
