package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The search keywords of the scene store. Read with Gson.
 */
public class KeywordListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<String> keywords;

	public List<String> getKeywords() {
		return keywords;
	}
}
