package com.telmerex.diyshare.api.dtd.store;

/**
 * A token that allows an upload, its type and when it expires. Read with Gson.
 */
public class UploadToken {

	private long expires;

	private String token;

	private int tokenType;

	public long getExpires() {
		return expires;
	}

	public String getToken() {
		return token;
	}

	public int getTokenType() {
		return tokenType;
	}
}
