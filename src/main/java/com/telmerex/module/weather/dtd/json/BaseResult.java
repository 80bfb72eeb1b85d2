package com.telmerex.module.weather.dtd.json;

import java.io.Serializable;

/**
 * Common part of every answer of the weather server: its status code. Read with Gson from the
 * JSON the server sends.
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器返回的状态码，200为成功 */
	private int statusCode;

	public boolean isSuccess() {
		return statusCode == 200;
	}
}
