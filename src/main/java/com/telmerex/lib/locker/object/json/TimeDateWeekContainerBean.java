package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class TimeDateWeekContainerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Integer> alignbottombyid;
	private List<Integer> alignleftbyid;
	private List<Integer> alignrightbyid;
	private List<Integer> aligntopbyid;
	private int paddingbottom;
	private int paddingleft;
	private int paddingright;
	private int paddingtop;
	private int x;
	private int y;
	private int mAnchor;
	private int mId;
	private List<Integer> mIds;
	private int mOrientation;
	private boolean isalignx;
	private boolean isaligny;

	public List<Integer> getAlignbottombyid() {
		return alignbottombyid;
	}

	public List<Integer> getAlignleftbyid() {
		return alignleftbyid;
	}

	public List<Integer> getAlignrightbyid() {
		return alignrightbyid;
	}

	public List<Integer> getAligntopbyid() {
		return aligntopbyid;
	}

	public int getPaddingbottom() {
		return paddingbottom;
	}

	public int getPaddingleft() {
		return paddingleft;
	}

	public int getPaddingright() {
		return paddingright;
	}

	public int getPaddingtop() {
		return paddingtop;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getmAnchor() {
		return mAnchor;
	}

	public int getmId() {
		return mId;
	}

	public List<Integer> getmIds() {
		return mIds;
	}

	public int getmOrientation() {
		return mOrientation;
	}

	public boolean isIsalignx() {
		return isalignx;
	}

	public boolean isIsaligny() {
		return isaligny;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		alignbottombyid = null;
		alignleftbyid = null;
		alignrightbyid = null;
		aligntopbyid = null;
		mIds = null;
	}
}
