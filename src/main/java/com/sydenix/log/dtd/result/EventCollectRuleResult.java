package com.sydenix.log.dtd.result;

import com.sydenix.log.dtd.data.EventCollectRuleData;

import java.util.List;

/**
 * The statistics server's answer with the event collection rules. Read with Gson.
 */
public class EventCollectRuleResult {

	private int statusCode;
	private String message;
	private long serverTime;
	private List<EventCollectRuleData> rules;

	public boolean isSuccess() {
		return statusCode == 200;
	}

	public List<EventCollectRuleData> getRules() {
		return rules;
	}
}
