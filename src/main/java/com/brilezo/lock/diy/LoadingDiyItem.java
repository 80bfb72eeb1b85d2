/*
 * Fills a tile slot with a looping loading animation centred in the slot; selection, icon release
 * and apply do nothing, and resetIcon frees the animation.
 */
package com.brilezo.lock.diy;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

final class LoadingDiyItem extends DiyItem {
	public LoadingDiyItem(WidgetListScene host) {
		super(host);
		loadingHost = host;
		// the placeholder's code in the host's itemCodes
		resId = "-1";
	}

	@Override
	final void refreshSelected() {
	}

	@Override
	final void draw(GL10 gl, GlCanvas canvas) {
		// Uses the same scroller offset as real items, so the placeholder scrolls with them.
		float xOffset = 0;
		if (loadingHost.widgetScroller != null) {
			xOffset = loadingHost.widgetScroller.getOffset();
		}
		float leftX = posX + xOffset;
		if (loadingSprite != null) {
			loadingSprite.drawAt(gl, canvas, leftX+loadingHost.itemWidth2/2.0f, posY+loadingHost.itemSize/2.0f);
			loadingSprite.update();
		}
	}

	@Override
	final void releaseIcon() {
	}

	@Override
	final void resetIcon() {
		loadingSprite.release();
		loadingSprite = null;
	}

	@Override
	final void applyItem() {
		
	}

	final WidgetListScene loadingHost;
	Sprite loadingSprite = new Sprite(
			FLockerApp.appContext, "LOC_SPRITE/",
			"cjdiy_loading.bin", -1);
	
}
