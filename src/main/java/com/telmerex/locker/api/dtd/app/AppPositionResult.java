package com.telmerex.locker.api.dtd.app;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The apps of the quick-app panel, by position. Read with Gson.
 */
public class AppPositionResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<AppPositionData> appPositionList;

	public List<AppPositionData> getAppPositionList() {
		return appPositionList;
	}
}
