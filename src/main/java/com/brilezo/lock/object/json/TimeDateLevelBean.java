package com.brilezo.lock.object.json;

import java.io.Serializable;

/**
 * The move levels of a DIY time/date widget, saved as JSON in the lock settings.
 */
public class TimeDateLevelBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int[] mLevels;

	public int[] getmLevels() {
		return mLevels;
	}

	public void setmLevels(int[] mLevels) {
		this.mLevels = mLevels;
	}
}
