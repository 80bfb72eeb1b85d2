package com.telmerex.locker.api.dtd;

import java.io.Serializable;

/**
 * Common part of every server answer: the status code, a message and the server's time.
 * Read with Gson from the JSON the server sends.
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

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
}
