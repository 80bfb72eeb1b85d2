package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class TimeDateWeekDiyEleExpBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int x;
	private int y;
	private int width;
	private int height;
	private int anchor;
	private int gravity;
	private int space;
	private int mId;
	private int mPadding;
	private int mGroupId;
	private boolean mIsEmbedded;
	private String[] srcmdpi;
	private String[] srchdpi;

	public int getType() {
		return type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getHeight() {
		return height;
	}

	public int getAnchor() {
		return anchor;
	}

	public int getGravity() {
		return gravity;
	}

	public int getSpace() {
		return space;
	}

	public int getmId() {
		return mId;
	}

	public int getmPadding() {
		return mPadding;
	}

	public int getmGroupId() {
		return mGroupId;
	}

	public boolean ismIsEmbedded() {
		return mIsEmbedded;
	}

	public String[] getSrcmdpi() {
		return srcmdpi;
	}

	public String[] getSrchdpi() {
		return srchdpi;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		srcmdpi = null;
		srchdpi = null;
	}
}
