package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DiyMediaConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<JsonDiyMedia> mediaList;

	public List<JsonDiyMedia> getMediaList() {
		return mediaList;
	}

	public void setMediaList(List<JsonDiyMedia> mediaList) {
		this.mediaList = mediaList;
	}
}
