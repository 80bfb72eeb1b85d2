/*
 * Result object for one page of SceneV2Data scenes plus a total page count, laid out like
 * SceneCommentListResult.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.List;

public class SceneListByDesignerCodeResult extends BaseResult {

	private static final long serialVersionUID = 8989768398030058950L;
	
	private List<SceneV2Data> scenes;
	/**
	 * Defaults to 0, and nothing here links it to the size of the scenes list.
	 */
	private int totalPage;
	
	public List<SceneV2Data> getScenes() {
		return scenes;
	}

	public int getTotalPage() {
		return totalPage;
	}
	
	public void setScenes(List<SceneV2Data> scenes) {
		this.scenes = scenes;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
}
