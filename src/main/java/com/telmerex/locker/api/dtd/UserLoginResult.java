package com.telmerex.locker.api.dtd;

/**
 * The answer to signing in. Read with Gson.
 */
public class UserLoginResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private UserLoginData userLoginData;

	public UserLoginData getUserLoginData() {
		return userLoginData;
	}
}
