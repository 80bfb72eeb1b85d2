package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class TimeDateWeekEleExpBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int anchor;
	private int height;
	private int space;
	private String[] srchdpi;
	private String[] srcmdpi;
	private byte srctype;
	private byte type;
	private int width;
	private int x;
	private int y;
	private int mAlignByEleId;
	private int mAlignSpace;
	private int mGroupId;
	private int mId;
	private String mName;
	private int mPadding;
	private boolean mIsEmbedded;

	public int getAnchor() {
		return anchor;
	}

	public int getHeight() {
		return height;
	}

	public int getSpace() {
		return space;
	}

	public String[] getSrchdpi() {
		return srchdpi;
	}

	public String[] getSrcmdpi() {
		return srcmdpi;
	}

	public byte getSrctype() {
		return srctype;
	}

	public byte getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getmAlignByEleId() {
		return mAlignByEleId;
	}

	public int getmAlignSpace() {
		return mAlignSpace;
	}

	public int getmGroupId() {
		return mGroupId;
	}

	public int getmId() {
		return mId;
	}

	public String getmName() {
		return mName;
	}

	public int getmPadding() {
		return mPadding;
	}

	public boolean ismIsEmbedded() {
		return mIsEmbedded;
	}
}
