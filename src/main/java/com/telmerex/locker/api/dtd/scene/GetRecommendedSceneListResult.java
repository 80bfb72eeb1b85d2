/*
 * Result object that carries a list of SceneV2Data entries alongside whatever status fields
 * BaseResult supplies.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.List;

public class GetRecommendedSceneListResult extends BaseResult {

	private static final long serialVersionUID = 5912355858373529174L;

	/**
	 * Left null until setScenes is called, and the getter returns that same list reference.
	 */
	private List<SceneV2Data> scenes;

	public List<SceneV2Data> getScenes() {
		return scenes;
	}

	public void setScenes(List<SceneV2Data> scenes) {
		this.scenes = scenes;
	}

}
