/*
 * Builds the toolbar of unlock styling buttons from a string resource, with one SelectableItem per
 * label. Each item is bound to an unlock key and placed in the row just above margin. Drawing and
 * touch handling come from BaseScene. Items are released after every touch and on resume, and the
 * back key moves the engine to widget 1.
 */
package com.brilezo.lock.diy;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class UnlockStyleBar extends BaseScene {
    private static final String[] unlockKeys = { "unlock_button", "unlock_word","unlock_font" };

    public UnlockStyleBar(LockScene engine, byte type) {
        super(engine, type, (byte) 2);
        Resources resources = FLockerApp.appContext.getResources();
        String[] items = resources.getStringArray(R.array.brilezo_ui_diy_number_lock_buttons_new);
        Paint normalText = createPaint(-1, 16.0F);
        Paint pressText = createPaint(-12540383, 16.0F);
        int length = items.length;
        float width;
        // Past four labels, each gets a 4.5th of the screen and the row scrolls. Five labels on a
        // 720 screen are 160 wide, 800 in total, giving a range of 80. Four or fewer split the
        // screen evenly, so three on 720 get 240 each.
        if (length > 4)
        {
            width = GlobalParam.minScreenSize / 4.5F;
            this.scroller.setTopBound(length * width - GlobalParam.minScreenSize, true);
        }
        else
        {
            width = GlobalParam.minScreenSize / length;
            this.scroller.setTopBound(0.0F, false);
        }
        // The scroller's area is the full-width toolbar row, itemHeight tall and ending at margin.
        RectF bound = new RectF(0.0F, this.margin - this.itemHeight, this.width, this.margin);
        this.scroller.setBounds(bound);
        this.items = new SelectableItem[length];
        // Label i uses key i, so the resource must list at most three labels.
        for (int i = 0; i < length; i++) {
            RectF itemBound = new RectF(0.0F + width * i, this.margin
                    - this.itemHeight, 0.0F + width * (1 + i), this.margin);
            this.items[i] = new SelectableItem(this, items[i], normalText,
                    pressText, -1, unlockKeys[i], itemBound);
        }
    }

    @Override
    public final void update2() {
        super.update2();
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        super.draw(gl, canvas);
    }

    @Override
    public final boolean onKeyDown2(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key switches to widget 1 before the base class handles the key.
        case KeyEvent.KEYCODE_BACK:
            isBlocking();
            break;
        default:
            break;
        }

        return super.onKeyDown2(keyCode, event);
    }

    @Override
    public final boolean handleEvent(TouchTracker touch) {
        boolean handled = super.handleEvent(touch);
        // Release follows every touch regardless of the result.
        releaseItems();
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An empty selected key leaves no item marked after resuming.
        selectedKey = "";
        releaseItems();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final boolean isBlocking() {
        this.engine.switchWidget((byte) 1);
        return true;
    }

    @Override
    public final float getContentHeight() {
        // Content height is the one button row.
        return this.itemHeight;
    }
}
