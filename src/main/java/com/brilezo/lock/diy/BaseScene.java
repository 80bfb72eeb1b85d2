/*
 * Runs a GL-drawn scene that lays out a horizontal row of SelectableItem tiles, scrolls them with
 * a MomentumScroller and passes touches to them. Geometry is computed once from GlobalParam scales
 * during construction. Each item reads paddingTop, itemWidth, itemSpacing and gap from its owner
 * to place its icon and label, so these fields are set before any item is built. draw shifts the
 * row by the scroller offset; when the last item is highlighted it stays fixed and is drawn on
 * top, while the others scroll inside a stencil mask. onPause releases every item's textures and
 * drops the items and the engine.
 */
package com.brilezo.lock.diy;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.MomentumScroller;
import com.brilezo.lock.device.OverlayCallback;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;

import javax.microedition.khronos.opengles.GL10;

public class BaseScene extends ViewState implements OverlayCallback {
    protected SelectableItem[] items;
    protected MomentumScroller scroller;
    protected LockScene engine;
    protected float textSize;
    /**
     * Key of the selected text item; each SelectableItem compares its own key with this, and a
     * tapped text item with a different key writes its key here.
     */
    protected String selectedKey;
    private byte sceneType;
    protected float textSizeRatio;
    private int cachedState = -1;

    protected float margin;
    float paddingTop;             // top inset of an item's icon area
    float itemWidth;              // width of an item's icon area
    float itemSpacing;            // height of an item's icon area
    float gap;                    // space between the icon area and its label
    protected float itemHeight;
    protected float keyInset;     // width of the dimmed strips beside the items
    protected float width;        // width of the scene, the screen's
    private byte variant;

    public BaseScene(LockScene engine, byte sceneType) {
        super();
        // textSize takes the width scale and textSizeRatio the height scale; createPaint later
        // multiplies textSize by a per-paint factor.
        this.setTextMetrics(GlobalParam.widthScale, GlobalParam.heightScale);
        this.engine = engine;
        this.sceneType = sceneType;
        this.variant = (byte) 0;
        // Geometry is set in the constructor so it exists before subclasses create items, because
        // each SelectableItem reads it in its own constructor.
        this.onEmpty();
    }

    public BaseScene(LockScene engine, byte sceneType, byte variant) {
        super();
        this.setTextMetrics(GlobalParam.widthScale, GlobalParam.heightScale);
        this.engine = engine;
        this.sceneType = sceneType;
        this.variant = variant;
        this.onEmpty();
    }

    private void setTextMetrics(float textSize, float ratio) {
        this.textSize = textSize;
        this.textSizeRatio = ratio;
    }

    /**
     * Sets up the scaled item geometry and the scroller.
     */
    private void onEmpty() {
        // Every size scales with widthScale: with widthScale 2 the icon area is 56 by 56, inset 16
        // from the item top, its label sits 12 below it, and items are 120 tall.
        this.paddingTop = 8.0f * GlobalParam.widthScale;

        this.itemWidth = 28.0f * GlobalParam.widthScale;

        this.itemSpacing = 28.0f * GlobalParam.widthScale;

        this.gap = 6.0f * GlobalParam.widthScale;

        this.itemHeight = 60.0f * GlobalParam.widthScale;

        this.keyInset = GlobalParam.edgeWidth;

        this.width = GlobalParam.minScreenSize;

        this.margin = GlobalParam.usableHeight + GlobalParam.navBarHeight;

        this.scroller = new MomentumScroller();
        // The scene registers itself as the scroller's OverlayCallback listener.
        this.scroller.setListener(this);
    }

    /**
     * Copies the alpha, red, green and blue channels of color and scales the text by textSize; for
     * example textSize 2 and textScale 14 give a text size of 28.
     */
    protected final Paint createPaint(int color, float textScale) {
        Paint paint = new Paint();
        paint.setARGB(Color.alpha(color), Color.red(color), Color.green(color),
                Color.blue(color));
        paint.setTextSize(this.textSize * textScale);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        return paint;
    }

    @Override
    public void update2() {
        // The scroller is stepped only while there are items to scroll.
        if (this.items != null && this.items.length > 0) {
            if (this.scroller != null) {
                this.scroller.animateStep();
            }
        }
    }

    @Override
    public void draw(GL10 gl, GlCanvas canvas) {
        // Items are laid out in content coordinates; translating by the scroller offset places
        // them on screen, and the matching translate back before the last item is drawn leaves the
        // canvas as it was received.
        float offset = 0.0f;
        if (this.scroller != null) {
            offset = this.scroller.getOffset();
        }
        canvas.translate(offset, 0.0f);
        if (this.items != null && this.items.length > 0) {
            int highlightedIndex = this.items.length;
            if (this.items[highlightedIndex - 1].isHighlighted()) {
                // Mask out the area of the highlighted last item so the scrolling items stay outside it.
                GlCanvas.beginStencilWrite(gl);
                // The offset is undone around the mask so the mask is written in screen space and
                // does not move with the row.
                canvas.translate(-offset, 0.0f);
                canvas.drawFilledRect(gl, 0.0f, this.items[highlightedIndex - 1].bounds.left,
                        this.items[highlightedIndex - 1].bounds.top,
                        this.items[highlightedIndex - 1].bounds.bottom);
                canvas.translate(offset, 0.0f);
                GlCanvas.beginStencilTest(gl);
                // Dim the strip left of the first item.
                canvas.fillRect(gl, 0.0f - this.keyInset,
                        this.items[0].bounds.left,
                        this.items[highlightedIndex - 1].bounds.top,
                        this.items[highlightedIndex - 1].bounds.bottom, 0x99000000);
                int idx = 0;
                // Every item except the highlighted last one is drawn here, clipped by the stencil
                // set up above.
                while (idx < highlightedIndex - 1) {
                    this.items[idx].draw(gl, canvas);
                    idx++;
                }
                // Dim the strip right of the last scrolling item.
                canvas.fillRect(gl, this.items[highlightedIndex - 2].bounds.right,
                        this.items[highlightedIndex - 2].bounds.right + this.keyInset,
                        this.items[highlightedIndex - 1].bounds.top,
                        this.items[highlightedIndex - 1].bounds.bottom, 0x99000000);
                GlCanvas.endStencil(gl);
            } else {
                for (SelectableItem item : this.items) {
                    item.draw(gl, canvas);
                }
            }
        }
        // The highlighted last item is drawn without the scroll offset, on top.
        canvas.translate(-offset, 0.0f);
        if (this.items != null && this.items.length > 0) {
            int last = this.items.length;
            if (this.items[last - 1].isHighlighted()) {
                this.items[last - 1].draw(gl, canvas);
            }
        }
    }

    public boolean onKeyDown2(int keyCode, KeyEvent msg) {
        return false;
    }

    @Override
    public boolean handleEvent(TouchTracker tracker) {
        // Drag and fling gestures go to the scroller; onDispatch is the separate path that
        // delivers taps to the items.
        return this.scroller != null ? this.scroller.onTouchEvent(tracker) : false;
    }

    /**
     * Passes the touch to the items from last to first until one consumes it.
     */
    @Override
    public final boolean onDispatch(TouchTracker tracker, boolean intercepted) {
        if (this.items != null) {
            int index = 0;
            int count = this.items.length;
            // Reverse order lets the highlighted last item, which is drawn on top, see the touch
            // first; the loop stops at the first item that consumes the touch, so items before it
            // are not visited.
            for (index = count - 1; index >= 0; index--) {
                SelectableItem candidate = this.items[index];
                if (intercepted) {
                    // An intercepted gesture clears the press, so the item cannot fire its action
                    // when the finger lifts.
                    candidate.pressed = false;
                }
                boolean consumed = candidate.onTouch(tracker);
                if (consumed) {
                    return consumed;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return false;
    }

    @Override
    public void onPause() {
        // Each item's icon, label and subLabel textures are released and nulled. Afterwards items
        // and engine are both null, so the scene draws nothing and needs new items before it is
        // used again.
        if (this.items != null && this.items.length > 0) {
            for (SelectableItem item : this.items) {
                if (item.icon != null) {
                    item.icon.release();
                    item.icon = null;
                }
                if (item.label != null) {
                    item.label.release();
                    item.label = null;
                }
                if (item.subLabel != null) {
                    item.subLabel.release();
                    item.subLabel = null;
                }
            }
            this.items = null;
        }
        this.engine = null;
    }

    @Override
    public void onCreate() {
    }

    public boolean isBlocking() {
        return false;
    }

    public final void releaseItems() {
        if (this.items != null) {
            // Recomputes each item's selected flag from selectedKey; a tapped item refreshes only
            // itself, so the others need this call after selectedKey changes.
            for (SelectableItem item : this.items) {
                item.refreshSelected();
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    public final byte getType() {
        return this.sceneType;
    }

    public float getContentHeight() {
        return 0.0f;
    }
}
