/*
 * Plain holder for one resource sprite and its density-scaled click rectangle, filled by
 * UnlockTip.onLoad.
 */
package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

public final class ResourceClick {
	final UnlockTip owner;
	public ResourceClick(UnlockTip basePasswordObejct) {
		this.owner = basePasswordObejct;
	}
	float x;
	float y;
	float width;
	float height;
	Sprite sprite;
	

}
