/*
 * A tappable rectangle inside a DiyElementView. A touch that starts inside hitRect arms it, and a
 * release inside hitRect makes the owner select this region's kind and report it through
 * onStateChanged.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.RectF;

import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;

final class DiyHitRegion {
	RectF hitRect;
	boolean pressed;
	Sprite activeSprite;
	float offsetX;
	float offsetY;
	Sprite normalSprite;
	RectF drawRect;
	TextLabel label;
	byte kind;
	boolean selected;
	DiyElementView owner;

	public final boolean handleTouch(TouchTracker tracker) {
		boolean ret = false;
		if (tracker.isMoveLocked()) {
			float x = tracker.getStartPos().x;
			float y = tracker.getStartPos().y;
			if (hitRect.contains(x, y)) {
				pressed = true;
			}
		} else if (tracker.isDisabled()) {
			float x = tracker.getLastTouchPos().x;
			float y = tracker.getLastTouchPos().y;
			ret = true;
			// Returns true only for a completed tap, and pressed is cleared after every release,
			// whether or not the tap completed.
			if (pressed && hitRect.contains(x, y)) {
				owner.selectRegion(this.kind);
				owner.onStateChanged(this.kind);
			} else {
				ret = false;
			}
			pressed = false;
		}
		return ret;
	}
}
