package com.telmerex.locker.api.dtd;

/**
 * A type of greetings. Read with Gson.
 */
public class SystemGreetingTypeData {

	private String greetingsTypeName;

	private int greetingsTypeNumber;

	public String getGreetingsTypeName() {
		return greetingsTypeName;
	}

	public int getGreetingsTypeNumber() {
		return greetingsTypeNumber;
	}
}
