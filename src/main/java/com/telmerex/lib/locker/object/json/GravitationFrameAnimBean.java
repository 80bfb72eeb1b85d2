package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class GravitationFrameAnimBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String mAnimFileName;
	private int mConjuctionAxis;
	private int mDirX;
	private int mDirY;
	private int mTurnX;
	private int mTurnY;

	public String getmAnimFileName() {
		return mAnimFileName;
	}

	public int getmConjuctionAxis() {
		return mConjuctionAxis;
	}

	public int getmDirX() {
		return mDirX;
	}

	public int getmDirY() {
		return mDirY;
	}

	public int getmTurnX() {
		return mTurnX;
	}

	public int getmTurnY() {
		return mTurnY;
	}
}
