package com.telmerex.locker.api.dtd;

import java.util.List;

/**
 * The greetings of one type. Read with Gson.
 */
public class QueryGreetingsByTypeResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<String> greetingsList;

	public List<String> getGreetingsList() {
		return greetingsList;
	}
}
