package com.telmerex.locker.api.dtd.host;

/**
 * A download host and its bandwidth. Read with Gson.
 */
public class ResHostData {

	private Integer bandwidth;

	private String host;

	public Integer getBandwidth() {
		return bandwidth;
	}

	public String getHost() {
		return host;
	}
}
