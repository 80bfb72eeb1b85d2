package com.telmerex.diyshare.api.dtd.share;

import com.telmerex.diyshare.api.dtd.BaseResult;

import java.util.List;

/**
 * One page of shared DIY scenes. Read with Gson.
 */
public class GetDiySceneListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<DiySceneBrief> sceneList;

	private int totalPages;

	public List<DiySceneBrief> getSceneList() {
		return sceneList;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
