package com.telmerex.lib.locker.object.json;

import java.util.List;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class TimeDateWeekDiyGroupBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int height;
	private int width;
	private List<TimeDateWeekContainerBean> mContainerList;
	private List<TimeDateWeekDiyEleExpBean> mEleList;

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public List<TimeDateWeekContainerBean> getmContainerList() {
		return mContainerList;
	}

	public void setmContainerList(List<TimeDateWeekContainerBean> mContainerList) {
		this.mContainerList = mContainerList;
	}

	public List<TimeDateWeekDiyEleExpBean> getmEleList() {
		return mEleList;
	}

	public void setmEleList(List<TimeDateWeekDiyEleExpBean> mEleList) {
		this.mEleList = mEleList;
	}
}
