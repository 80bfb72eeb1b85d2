package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DiyTimeDateV10Bean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private boolean[] isTopDowns;
	private DiyTimeDateV10ElementBean[] mBean;
	private float[] mBottomSpacing;
	private int[] mEleMoveLevels;
	private float[] mHeight;
	private float[] mLeft;
	private float[] mLeftSpacing;
	private float[] mRightSpacing;
	private float[] mTop;
	private float[] mTopSpacing;
	private float[] mWidth;

	public boolean[] getIsTopDowns() {
		return isTopDowns;
	}

	public DiyTimeDateV10ElementBean[] getmBean() {
		return mBean;
	}

	public float[] getmBottomSpacing() {
		return mBottomSpacing;
	}

	public int[] getmEleMoveLevels() {
		return mEleMoveLevels;
	}

	public float[] getmHeight() {
		return mHeight;
	}

	public float[] getmLeft() {
		return mLeft;
	}

	public float[] getmLeftSpacing() {
		return mLeftSpacing;
	}

	public float[] getmRightSpacing() {
		return mRightSpacing;
	}

	public float[] getmTop() {
		return mTop;
	}

	public float[] getmTopSpacing() {
		return mTopSpacing;
	}

	public float[] getmWidth() {
		return mWidth;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		isTopDowns = null;
		mBean = null;
		mBottomSpacing = null;
		mEleMoveLevels = null;
		mHeight = null;
		mLeft = null;
		mLeftSpacing = null;
		mRightSpacing = null;
		mTop = null;
		mTopSpacing = null;
		mWidth = null;
	}
}
