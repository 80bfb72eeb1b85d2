package com.brilezo.lock.object.json;

import java.io.Serializable;

/**
 * Position and alpha (percent) of one word of a digital unlock button.
 */
public class UnlockGiditalWordDataBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private float mX;
	private float mY;
	private int mAlpha;

	public float getX() {
		return mX;
	}

	public void setX(float x) {
		this.mX = x;
	}

	public float getY() {
		return mY;
	}

	public void setY(float y) {
		this.mY = y;
	}

	public int getAlpha() {
		return mAlpha;
	}

	public void setAlpha(int alpha) {
		this.mAlpha = alpha;
	}

}
