package com.telmerex.locker.api.dtd;

/**
 * A resource package of a scene and where to download it. Read with Gson.
 */
public class SceneResData {

	private String resUrl;

	public String getResUrl() {
		return resUrl;
	}
}
