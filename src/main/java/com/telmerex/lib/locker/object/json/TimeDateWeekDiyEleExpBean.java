package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class TimeDateWeekDiyEleExpBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;

	public int getType() {
		return type;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
	}
}
