package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DiyTimeDateV10ElementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] mFileName;
	private int[] mMode;
	private int[] mType;

	public String[] getmFileName() {
		return mFileName;
	}

	public int[] getmMode() {
		return mMode;
	}

	public int[] getmType() {
		return mType;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		mFileName = null;
		mMode = null;
		mType = null;
	}
}
