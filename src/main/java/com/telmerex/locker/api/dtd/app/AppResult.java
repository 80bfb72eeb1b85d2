package com.telmerex.locker.api.dtd.app;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The apps the store recommends. Read with Gson.
 */
public class AppResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<AppData> appList;

	public List<AppData> getAppList() {
		return appList;
	}
}
