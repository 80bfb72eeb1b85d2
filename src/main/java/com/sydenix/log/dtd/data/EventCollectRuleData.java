package com.sydenix.log.dtd.data;

/**
 * A rule of event collection: the events of one type are collected from start to end.
 */
public class EventCollectRuleData {

	private int type;
	private int start;
	private int end;

	public int getType() {
		return type;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
