package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockRootBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bean;
	private int mode;

	public String getBean() {
		return bean;
	}

	public int getMode() {
		return mode;
	}
}
