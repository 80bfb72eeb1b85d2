/*
 * Base for the panel's buttons: each holds a sprite drawn at drawX/drawY and a separate hit
 * rectangle at left/top/width/height, plus int action ids and pressed/triggered flags. move shifts
 * both positions together, and load fetches the sprite once through the owner's loadSound.
 */
package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

abstract class WidgetItem {
	private WidgetItem(LockTabPanel owner) {
		this.owner = owner;
	}

	abstract void draw(GL10 gl, GlCanvas canvas);

	abstract boolean onTouch(TouchTracker touchTracker);

	abstract void release();

	String resourceName;

	Sprite sprite;

	/*
	 * Resource Pos
	 */
	float drawX, drawY;

	/*
	 * control pos and size
	 */
	float left, top, width, height;

	int actionNormal;
	int actionDown;
	int actionUp;

	boolean pressed;
	boolean triggered;

	final void move(float dx, float dy) {
		left += dx;
		top += dy;
		drawX += dx;
		drawY += dy;
		if (sprite != null) {
			sprite.setPosition(drawX, drawY);
		}
	}

	/**
	 * Edges are inclusive: left 10 and width 40 accept x from 10 to 50.
	 */
	final boolean contains(float x, float y) {
		return (x >= left && x <= (left + width) && y >= top && y <= (top + height));
	}

	final void load() {
		// Loading button
		if (sprite == null) {
			sprite = owner.loadSound(resourceName);
			sprite.setPosition(drawX, drawY);
		}
	}

	final LockTabPanel owner;

	WidgetItem(LockTabPanel owner, byte unused) {
		this(owner);
	}
}
