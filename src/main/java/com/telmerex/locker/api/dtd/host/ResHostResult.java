package com.telmerex.locker.api.dtd.host;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The hosts resources can be downloaded from. Read with Gson.
 */
public class ResHostResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<ResHostData> hosts;

	public List<ResHostData> getHosts() {
		return hosts;
	}
}
