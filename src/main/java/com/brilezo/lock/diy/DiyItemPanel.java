/*
 * Builds the horizontal row of DIY category entries. Each label from a string-array resource is
 * paired by index with an image and a type byte from the two static arrays. With more than four
 * labels, the row scrolls and the last entry is pinned to the right edge; otherwise the labels
 * share the screen width equally. Most lifecycle overrides just delegate to BaseScene. The back
 * key and isBlocking leave the lock view and request a DIY save.
 */
package com.brilezo.lock.diy;

import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel listing the DIY edit item categories.
 */
public final class DiyItemPanel extends BaseScene {
	
	public DiyItemPanel(LockScene host, byte model) {
		super(host, model, (byte) 1);
		
		// The label count must not exceed the length of imageName and itemType, because entries
		// are looked up by the same index.
		String[] content = FLockerApp.appContext.getResources().getStringArray(R.array.brilezo_ui_diy_setting_options);
		Paint paint = createPaint(0xffffffff, 12.0f);
		boolean touchable;
		float itemWidth;
		if (content.length > 4) {
			// Fixed width of 83 times textSize. For example, with textSize 2 each entry is 166
			// wide; six entries make 996, so on a 720 screen the scroll bound is 276.
			itemWidth = 415 * textSize / 5;
			scroller.setTopBound(itemWidth * content.length - GlobalParam.minScreenSize, true);
			touchable = true;
		} else {
			// For example, four labels on a 720 screen give each entry 180, and scrolling is
			// disabled.
			itemWidth = GlobalParam.minScreenSize / content.length;
			scroller.setTopBound(0, false);
			touchable = false;
		}
		// The touch and scroll area spans from 0 to keyInset horizontally and one row height
		// ending at margin.
		final RectF rect = new RectF(0, margin - itemHeight,
				keyInset, margin);        
		scroller.setBounds(rect);
		items = new SelectableItem[content.length];
		for (int i = 0; i < content.length; i++) {
			Sprite texture = TextureLoader.loadTexture("IMAGES/" + imageName[i]);
			if (touchable && i == content.length - 1) {
				// the last item is pinned to the right edge when the list scrolls
				final RectF itemRect = new RectF(keyInset - 100*textSize, margin - itemHeight,
						keyInset, margin);
				items[i] = new SelectableItem(this, texture, content[i], paint, itemRect,
						itemType[i], true);
			} else {
				// Entry i occupies the slot from i times itemWidth to i+1 times itemWidth, all on
				// the same row.
				final RectF itemRect = new RectF(i * itemWidth, margin - itemHeight, (i + 1)
						* itemWidth, margin);
				items[i] = new SelectableItem(this, texture, content[i], paint, itemRect,
						itemType[i], false);
			}
		}
	}	
	
    /**
     * Parallel to itemType and the label array by index.
     */
    private static final String[] imageName = {
        "ui_newdiy_item_wallpaper.png",
        "ui_newdiy_item_time.png",
        "ui_newdiy_item_word.png",
        "ui_newdiy_item_unlock.png",
        "ui_newdiy_item_decoration.png",
        "ui_newdiy_item_sprite.png",
       "ui_newdiy_item_click_effect.png",
       "ui_newdiy_share.png"
    };
    
    private static final byte [] itemType = {
    	3,
    	5,
    	6,
    	4,
    	16,
    	13,
    	14,
    	18
    };
    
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
		case KeyEvent.KEYCODE_BACK:
			// Called only for its side effects of exiting and saving; the key is then still passed
			// to the base class.
			isBlocking();
			break;
		}
		return super.onKeyDown2(keyCode, event);
	}

	@Override
	public final boolean handleEvent(TouchTracker tracker) {		
		return super.handleEvent(tracker);
	}
	
	@Override
	public final float getContentHeight() {
		// The panel is always exactly one row high.
		return itemHeight;
	}	
		
	
	@Override
	public final void onResume() {
		super.onResume();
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
        // Requests the save before clearing the save request, and always reports itself as
        // blocking.
        LockViewController.getInstance().exitWithReason("diyDownBase endEdit");
        LockSceneMode.requestDiySave();
        LockSceneMode.clearDiySave();
		return true;
	}
}
