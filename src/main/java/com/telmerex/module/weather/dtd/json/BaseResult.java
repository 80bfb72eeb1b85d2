package com.telmerex.module.weather.dtd.json;

import java.io.Serializable;

/**
 * Common part of every answer of the weather server: the status code, a message and the
 * server's time. Read with Gson from the JSON the server sends.
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器返回的状态码，200为成功 */
	private int statusCode;

	private String message;

	/** Time on the server when it answered, in milliseconds. */
	private long serverTime;

	public boolean isSuccess() {
		return statusCode == 200;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public long getServerTime() {
		return serverTime;
	}
}
