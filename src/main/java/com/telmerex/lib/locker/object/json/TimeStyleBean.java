package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class TimeStyleBean extends StyleBean {

	private static final long serialVersionUID = 1L;

	private float space;
	private String[] timeFileName;

	public float getSpace() {
		return space;
	}

	public void setSpace(float space) {
		this.space = space;
	}

	public String[] getTimeFileName() {
		return timeFileName;
	}

	public void setTimeFileName(String[] timeFileName) {
		this.timeFileName = timeFileName;
	}
}
