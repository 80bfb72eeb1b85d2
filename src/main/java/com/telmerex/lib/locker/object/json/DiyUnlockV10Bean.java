package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DiyUnlockV10Bean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int mode;
	private String[] mEleFileNames;
	private int[] mEleTypes;
	private float mHeight;
	private int mSpacingBottom;
	private int mSpacingLeft;
	private int mSpacingRight;
	private int mSpacingTop;
	private String mUnlockFileName;
	private float mWidth;

	public int getMode() {
		return mode;
	}

	public String[] getmEleFileNames() {
		return mEleFileNames;
	}

	public int[] getmEleTypes() {
		return mEleTypes;
	}

	public float getmHeight() {
		return mHeight;
	}

	public int getmSpacingBottom() {
		return mSpacingBottom;
	}

	public int getmSpacingLeft() {
		return mSpacingLeft;
	}

	public int getmSpacingRight() {
		return mSpacingRight;
	}

	public int getmSpacingTop() {
		return mSpacingTop;
	}

	public String getmUnlockFileName() {
		return mUnlockFileName;
	}

	public float getmWidth() {
		return mWidth;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		mEleFileNames = null;
		mEleTypes = null;
		mUnlockFileName = null;
	}
}
