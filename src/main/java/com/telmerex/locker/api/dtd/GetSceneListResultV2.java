package com.telmerex.locker.api.dtd;

import java.util.List;

/**
 * One page of scenes from the scene store, with the number of pages there are.
 */
public class GetSceneListResultV2 extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<SceneV2Data> sceneList;

	private int totalPage;

	public List<SceneV2Data> getSceneList() {
		return sceneList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
