/*
 * Keeps a reference to one lock element and mirrors that element's current colour value into
 * color. It draws a backing panel, a swatch of that colour and the picker widget, and the picker's
 * listener writes chosen colours back into the element. The picker is built in the constructor,
 * released in onPause and rebuilt in onResume, so every picker call is guarded against null.
 * Visibility starts false in onCreate and turns true in onResume; draw and touch handling act only
 * while visible. updateTarget both retargets and repositions the swatch and bar, while setTarget
 * only retargets.
 */
package com.brilezo.lock.diy;

import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

/**
 * Overlay panel with a colour swatch and a colour bar (diyscence1.widget.ColorBar) that edits the colour of target. colorMode
 * is static and shared by all instances. Mode 0 uses the frame index as the colour and mode 1 the
 * frame sub-index; any other mode leaves color unchanged.
 */
public final class ColorBar extends BaseScene
{
    /**
     * Written through setColorMode; read here and in ColorBarListener to choose between frame
     * index and frame sub-index.
     */
    static int colorMode;
    private float panelHeight;
    LockElement target;
    /**
     * The swatch colour; draw forces its alpha to opaque, so only the low 24 bits affect what is
     * shown.
     */
    int color;
    /**
     * False after onCreate and true after onResume; draw and handleEvent do nothing extra while it
     * is false.
     */
    private boolean visible;
    /**
     * Set when a locked move starts inside the panel band and cleared on the following disabled
     * event.
     */
    private boolean pressed;
    private boolean highlighted;
    private RectF colorRect;
    private com.brilezo.lock.diyscence1.widget.ColorBar picker;

    public ColorBar(final LockScene lockScene) {
        super(lockScene, (byte)0, (byte)0);
        // Panel height and swatch size scale with textSize: the swatch starts 14 units in, is 34
        // units wide and 14 units tall.
        this.panelHeight = 36.0f * this.textSize;
        // Subtracts 14 and 66 from shortSide; for example, shortSide 720 gives 640.
        final float pickerWidth = GlobalParam.shortSide - 14.0f - 66.0f;
        this.colorRect = new RectF(14.0f * this.textSize, 0.0f, 34.0f * this.textSize + 14.0f * this.textSize, 14.0f * this.textSize);
        if (this.picker == null) {
            this.picker = new com.brilezo.lock.diyscence1.widget.ColorBar(pickerWidth, this.textSize);
            this.picker.setListener(new ColorBarListener(this));
        }
        // No element is passed, so this call only positions the swatch and the bar; color keeps
        // its default.
        this.updateTarget(GlobalParam.longSide - this.engine.getTotalHeight() / this.textSize, null);
    }

    public static void setColorMode(final int colorMode) {
        ColorBar.colorMode = colorMode;
    }

    @Override
    public final void update2() {
        super.update2();
    }

    public final void updateTarget(final float top, final LockElement lockElement) {
        this.target = lockElement;
        if (this.target != null) {
            if (ColorBar.colorMode == 0) {
                this.color = lockElement.getFrameIndex();
            }
            else if (ColorBar.colorMode == 1) {
                this.color = lockElement.getFrameSubIndex();
            }
        }
        if (this.picker != null) {
            // The swatch keeps its x; its top becomes margin - total height - 2 - panelHeight + 11
            // textSize units.
            this.colorRect.offsetTo(this.colorRect.left, this.margin - this.engine.getTotalHeight() - 2.0f - this.panelHeight + 11.0f * this.textSize);
            // The bar's y is top minus 23 (2 + 36 - 15), passed together with textSize.
            this.picker.setBarPosition(top - 2.0f - 36.0f + 15.0f, this.textSize);
        }
    }

    /**
     * Reads the colour the same way as updateTarget but does not move the swatch or bar; a null
     * element leaves color at its previous value.
     */
    public final void setTarget(final LockElement target) {
        this.target = target;
        if (this.target != null) {
            if (ColorBar.colorMode == 0) {
                this.color = target.getFrameIndex();
            }
            else if (ColorBar.colorMode == 1) {
                this.color = target.getFrameSubIndex();
            }
        }
    }

    @Override
    public final void draw(final GL10 gl10, final GlCanvas glCanvas) {
        super.draw(gl10, glCanvas);
        if (this.visible && this.picker != null) {
            final float bottomGap = 2.0f * this.textSize;
            // The panel spans the full keyInset width and is panelHeight tall, ending 2 textSize
            // units before margin minus the engine's total height; its fill colour depends on
            // highlighted.
            glCanvas.fillRect(gl10, 0.0f, this.keyInset, this.margin - this.engine.getTotalHeight() - this.panelHeight - bottomGap, this.margin - this.engine.getTotalHeight() - bottomGap, this.highlighted ? 2130706432 : -1728053248);
            // OR-ing in 0xFF000000 forces full opacity, so a colour stored with zero alpha still
            // shows.
            glCanvas.fillRect(gl10, this.colorRect, this.color | 0xFF000000);
            this.picker.draw(gl10, glCanvas);
        }
    }

    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setColors(final int[] colors) {
        if (this.picker != null) {
            this.picker.setColors(colors);
        }
    }

    @Override
    public final boolean onKeyDown2(final int keyCode, final KeyEvent keyEvent) {
        return super.onKeyDown2(keyCode, keyEvent);
    }

    @Override
    public final boolean handleEvent(final TouchTracker touchTracker) {
        // The base scene goes first; the picker and the panel band can only turn the result to
        // true, never back to false.
        boolean handled = super.handleEvent(touchTracker);
        if (this.visible) {
            if (this.picker != null && this.picker.onTouchEvent(touchTracker)) {
                handled = true;
            }
            // A locked move whose start y lies between the panel's far edge and margin is claimed
            // and sets pressed; the matching disabled event clears it and is also claimed.
            if (touchTracker.isMoveLocked()) {
                final float y = touchTracker.getStartPos().y;
                if (y >= this.margin - this.engine.getTotalHeight() - this.panelHeight && y <= this.margin) {
                    this.pressed = true;
                    handled = true;
                }
            }
            else if (touchTracker.isDisabled() && this.pressed) {
                this.pressed = false;
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.visible = true;
        // onPause has also cleared target, so unless setTarget ran since then, this only
        // repositions the new picker.
        if (this.picker == null) {
            this.picker = new com.brilezo.lock.diyscence1.widget.ColorBar(GlobalParam.shortSide - 14.0f - 66.0f, this.textSize);
            this.picker.setListener(new ColorBarListener(this));
            this.updateTarget(GlobalParam.longSide - this.engine.getTotalHeight() / this.textSize, this.target);
        }
        // color is read again from the element on every resume, so the swatch matches the
        // element's current value.
        if (this.target != null) {
            if (ColorBar.colorMode == 0) {
                this.color = this.target.getFrameIndex();
            }
            else if (ColorBar.colorMode == 1) {
                this.color = this.target.getFrameSubIndex();
            }
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The picker is rebuilt in onResume, so while paused setColors, onEmpty and draw do
        // nothing.
        if (this.picker != null) {
            this.picker.release();
            this.picker = null;
        }
        if (this.target != null) {
            this.target = null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Hidden until onResume runs.
        this.visible = false;
    }

    /**
     * Resets the picker's colour set through resetColors; target and color stay as they are.
     */
    public final void onEmpty() {
        if (this.picker != null) {
            this.picker.resetColors();
        }
    }
}
