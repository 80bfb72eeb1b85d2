/*
 * Builds a horizontal strip of selectable category tiles for one category id, reading the category
 * codes from the widget category table and placing the tiles side by side. With more than four
 * tiles the strip scrolls; with four or fewer the tiles share keyInset evenly. On resume the
 * engine opens the first category. On pause the code list is dropped, so the next resume reloads
 * it. The back key and isBlocking call switchWidget with 1. On touch, the base scene acts first
 * and then the items are released.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.WidgetCategoryTable;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class CategoryBar extends BaseScene {
    /**
     * Fixed at construction and passed both to every tile and to openWidget.
     */
    private int categoryId;
    private List<String> categories;

    public CategoryBar(LockScene lockScene, byte sceneType, int categoryId) {
        super(lockScene, sceneType, (byte)2);
        this.categoryId = categoryId;
        // These codes fix the number of tiles; a reload in onResume refreshes the codes but leaves
        // the items array built here as it is.
        this.categories = WidgetCategoryTable.listCategoryCodes(FLockerApp.appContext, this.categoryId);
        final Paint checkedPaint = this.createPaint(-1, 16.0f);
        final Paint defaultPaint = this.createPaint(-12540383, 16.0f);
        final int size = this.categories.size();
        this.items = new SelectableItem[size];
        float itemSpan;
        if (size > 4) {
            // Each tile spans minScreenSize / 4.5, and the scroll limit is total width minus
            // minScreenSize; for example, 6 tiles at minScreenSize 720 span 160 each, total 960,
            // limit 240.
            itemSpan = GlobalParam.minScreenSize / 4.5f;
            this.scroller.setTopBound(size * itemSpan - GlobalParam.minScreenSize, true);
        }
        else {
            // Up to four items share keyInset evenly and cannot scroll. With no categories itemSpan is
            // infinite in float arithmetic, but the loop below builds no items.
            itemSpan = this.keyInset / size;
            this.scroller.setTopBound(0.0f, false);
        }
        // The scroller covers the strip's full width and the one band between margin - itemHeight
        // and margin, which is the same band every tile uses.
        this.scroller.setBounds(new RectF(0.0f, this.margin - this.itemHeight, this.keyInset, this.margin));
        for (int i = 0; i < size; ++i) {
            // Item i spans x from i*itemSpan to (i+1)*itemSpan, so the items tile the strip with no gaps.
            this.items[i] = new SelectableItem(this, WidgetCategoryTable.queryCategoryName(FLockerApp.appContext, this.categories.get(i)), checkedPaint, defaultPaint, this.categoryId, this.categories.get(i), new RectF(i * itemSpan + 0.0f, this.margin - this.itemHeight, (i + 1) * itemSpan + 0.0f, this.margin));
        }
    }

    @Override
    public final void update2() {
        super.update2();
    }

    @Override
    public final void draw(final GL10 gl10, final GlCanvas glCanvas) {
        super.draw(gl10, glCanvas);
    }

    @Override
    public final boolean onKeyDown2(final int keyCode, final KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The result is ignored; only the switchWidget call matters, and the key still
                // goes on to the base scene.
                this.isBlocking();
                break;
        }
        return super.onKeyDown2(keyCode, keyEvent);
    }

    @Override
    public final boolean handleEvent(final TouchTracker touchTracker) {
        final boolean handled = super.handleEvent(touchTracker);
        // Items are released after every touch event, whether or not the base scene handled it.
        this.releaseItems();
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onPause may set categories to null, so the list is reloaded here. On resume the first
        // category opens; an empty list opens nothing.
        if (this.categories == null) {
            this.categories = WidgetCategoryTable.listCategoryCodes(FLockerApp.appContext, this.categoryId);
        }
        if (this.categories.size() > 0) {
            this.selectedKey = this.categories.get(0);
            this.engine.openWidget(this.categoryId, this.selectedKey);
            this.releaseItems();
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The list is emptied in place before the reference is dropped; an already empty list is
        // left non-null, so onResume reloads only when the list had entries.
        if (this.categories != null && this.categories.size() > 0) {
            this.categories.clear();
            this.categories = null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final boolean isBlocking() {
        // Always reports blocking after handing control back through switchWidget(1).
        this.engine.switchWidget((byte)1);
        return true;
    }

    @Override
    public final float getContentHeight() {
        // The strip is one row tall, so its content height is itemHeight.
        return this.itemHeight;
    }
}
