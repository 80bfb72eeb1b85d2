/*
 * Result object holding a list of scene codes as Integer values.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class SceneVoteListByUserIdResult extends BaseResult {

	private static final long serialVersionUID = 5211413790355144497L;
	
	/**
	 * Stored as given and null until setSceneCodes runs; the getter returns that same list.
	 */
	private List<Integer> sceneCodes;

	public List<Integer> getSceneCodes() {
		return sceneCodes;
	}

	public void setSceneCodes(List<Integer> sceneCodes) {
		this.sceneCodes = sceneCodes;
	}

}
