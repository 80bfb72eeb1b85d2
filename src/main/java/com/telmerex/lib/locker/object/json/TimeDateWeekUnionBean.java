/*
 * A BaseElementBean holding a width, a height and one list of TimeDateWeekEleBean, stored and
 * returned by reference.
 */
package com.telmerex.lib.locker.object.json;

import java.util.List;

public class TimeDateWeekUnionBean extends BaseElementBean{
	
	private float width;
	private float height;
	private List<TimeDateWeekEleBean> mEleList;
	private static final long serialVersionUID = 572672745157340936L;
	public float getHeight() {
		return height;
	}
	
	public float getWidth() {
		return width;
	}
	
	public List<TimeDateWeekEleBean> getmEleList() {
		return mEleList;
	}
	/**
	 * Releases only the list reference; the list's items and the two sizes stay as they were.
	 */
	@Override
	public void onDestroy() {
		mEleList = null;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public void setmEleList(List<TimeDateWeekEleBean> mEleList) {
		this.mEleList = mEleList;
	}
	
}
