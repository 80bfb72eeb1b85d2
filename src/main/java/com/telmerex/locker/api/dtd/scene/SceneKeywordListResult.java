/*
 * Result object carrying a list of SceneKeywordData entries beside the fields BaseResult supplies.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class SceneKeywordListResult extends BaseResult {

	private static final long serialVersionUID = 394721975196435490L;

	/**
	 * Null until setKeywords is called; the list reference is stored as given.
	 */
	private List<SceneKeywordData> keywords;

	public List<SceneKeywordData> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<SceneKeywordData> keywords) {
		this.keywords = keywords;
	}

}
