package com.telmerex.lib.locker.object.json;

import java.util.List;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class SenceBackBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int defaultIndex;
	private List<String> fileName;

	public int getDefaultIndex() {
		return defaultIndex;
	}

	public List<String> getFileName() {
		return fileName;
	}
}
