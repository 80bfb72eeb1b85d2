package com.telmerex.locker.api.dtd.theme;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The ids of the current drivel cards. Read with Gson.
 */
public class FailyDrivelListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<Long> drivelIds;

	public List<Long> getDrivelIds() {
		return drivelIds;
	}
}
