package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

/**
 * Field holder for a counter sprite. Its owner sets and reads the values.
 */
public final class ClickCounter {
	int delay;
	int duration;
	float x;
	float y;
	float width;
	float height;
	boolean looping;

	int loopCount;
	int offset;

	int frame;
	int startFrame;
	int endFrame;

	int count;

	Sprite sprite;

	final PasswordUnlockObject owner;
	public ClickCounter(PasswordUnlockObject basePasswordObejct) {
		
		this.owner = basePasswordObejct;
	}

	/**
	 * Frees only the sprite.
	 */
	void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
	}
}
