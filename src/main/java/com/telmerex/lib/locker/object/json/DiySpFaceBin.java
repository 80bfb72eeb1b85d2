package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DiySpFaceBin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] defFiles;
	private String[] defTexts;
	private float floatShowZoom;
	private String[] mFiles;
	private int mHeight;
	private int mRltX;
	private int mRltY;
	private String mSpClip;
	private String mSpFile;
	private String mSpMask;
	private int mSpZoom;
	private int mWidth;

	public String[] getDefFiles() {
		return defFiles;
	}

	public String[] getDefTexts() {
		return defTexts;
	}

	public float getFloatShowZoom() {
		return floatShowZoom;
	}

	public String[] getmFiles() {
		return mFiles;
	}

	public int getmHeight() {
		return mHeight;
	}

	public int getmRltX() {
		return mRltX;
	}

	public int getmRltY() {
		return mRltY;
	}

	public String getmSpClip() {
		return mSpClip;
	}

	public String getmSpFile() {
		return mSpFile;
	}

	public String getmSpMask() {
		return mSpMask;
	}

	public int getmSpZoom() {
		return mSpZoom;
	}

	public int getmWidth() {
		return mWidth;
	}
}
