/*
 * Holds one clickable area for a PasswordUnlockObject: its rectangle, repeat flag, sprite and
 * per-state action numbers. release frees the sprite once and then nulls it.
 */
package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

public final class ClickCounter {
	int clickToDefAction;
	int notClickSuccessAction;
	float clickLeft;
	float clickTop;
	float clickWidth;
	float clickHeight;
	boolean repeat;

	int notClickFailAction;
	int clickFailAction;

	int defAction;
	int toClickAction;
	int clickAction;

	int clickSuccessAction;

	Sprite sprite;

	final PasswordUnlockObject owner;
	public ClickCounter(PasswordUnlockObject basePasswordObejct) {
		
		this.owner = basePasswordObejct;
	}

	void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
	}
}
