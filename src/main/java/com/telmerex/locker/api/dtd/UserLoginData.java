package com.telmerex.locker.api.dtd;

/**
 * The account the server signed in. Read with Gson.
 */
public class UserLoginData {

	private String userId;

	public String getUserId() {
		return userId;
	}
}
