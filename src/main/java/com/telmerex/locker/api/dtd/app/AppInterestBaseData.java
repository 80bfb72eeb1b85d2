package com.telmerex.locker.api.dtd.app;

/**
 * An app of interest and its position. Read with Gson.
 */
public class AppInterestBaseData {

	private Long id;

	private int position;

	public Long getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}
}
