/*
 * A BaseElementBean with a width, a height and two lists, one of TimeDateWeekEleExpBean and one of
 * TimeDateWeekContainerBean; setters store and getters return the list references themselves.
 */
package com.telmerex.lib.locker.object.json;

import java.util.List;

public class TimeDateWeekGroupBean extends BaseElementBean{
	private static final long serialVersionUID = 4226379508172376102L;
	private float width;
	private float height;
	private List<TimeDateWeekEleExpBean> mEleList;
	private List<TimeDateWeekContainerBean> mContainerList;
	
	public float getHeight() {
		return height;
	}
	public float getWidth() {
		return width;
	}
	
	
	public List<TimeDateWeekContainerBean> getmContainerList() {
		return mContainerList;
	}
	public List<TimeDateWeekEleExpBean> getmEleList() {
		return mEleList;
	}
	/**
	 * Drops both list references without clearing the lists, so any other holder still sees their
	 * items; width and height keep their values.
	 */
	@Override
	public void onDestroy() {
		mEleList = null;
		mContainerList = null;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	
	public void setmContainerList(
			List<TimeDateWeekContainerBean> mContainerList) {
		this.mContainerList = mContainerList;
	}
	public void setmEleList(List<TimeDateWeekEleExpBean> mEleList) {
		this.mEleList = mEleList;
	}
	
}
