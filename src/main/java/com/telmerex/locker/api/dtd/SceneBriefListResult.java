/*
 * Adds a SceneV2Data list to BaseResult. The setter keeps the caller's list itself, and the getter
 * returns that list, or null if it was never set.
 */
package com.telmerex.locker.api.dtd;

import java.util.List;

/**
 * 场景简要信息
 */
public class SceneBriefListResult extends BaseResult{
	private static final long serialVersionUID = 1235822088111383294L;

	private List<SceneV2Data> scenes;
	
	public List<SceneV2Data> getScenes() {
		return scenes;
	}

	public void setScenes(List<SceneV2Data> scenes) {
		this.scenes = scenes;
	}

}
