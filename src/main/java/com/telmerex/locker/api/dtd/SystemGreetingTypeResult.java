package com.telmerex.locker.api.dtd;

import java.util.List;

/**
 * The types of greetings. Read with Gson.
 */
public class SystemGreetingTypeResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<SystemGreetingTypeData> greetingTypeList;

	public List<SystemGreetingTypeData> getGreetingTypeList() {
		return greetingTypeList;
	}
}
