package com.telmerex.locker.api.dtd.theme;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The drivel cards asked for. Read with Gson.
 */
public class FailyDrivelInfoListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<FailyDrivelData> drivels;

	public List<FailyDrivelData> getDrivels() {
		return drivels;
	}
}
