package com.telmerex.lib.locker.object.json;

import java.util.List;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class GravitationBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int[] mDirX;
	private int[] mDirY;
	private List<Integer[]> mIdList;
	private int[] mLayer;
	private int[] mRadiusX;
	private int[] mRadiusY;
	private List<Integer[]> mTypeList;

	public int[] getmDirX() {
		return mDirX;
	}

	public int[] getmDirY() {
		return mDirY;
	}

	public List<Integer[]> getmIdList() {
		return mIdList;
	}

	public int[] getmLayer() {
		return mLayer;
	}

	public int[] getmRadiusX() {
		return mRadiusX;
	}

	public int[] getmRadiusY() {
		return mRadiusY;
	}

	public List<Integer[]> getmTypeList() {
		return mTypeList;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		mDirX = null;
		mDirY = null;
		mIdList = null;
		mLayer = null;
		mRadiusX = null;
		mRadiusY = null;
		mTypeList = null;
	}
}
