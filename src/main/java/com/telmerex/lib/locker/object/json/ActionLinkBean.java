package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class ActionLinkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] actionIds;
	private int objId;
	private int objType;
	private boolean repeat;

	public String[] getActionIds() {
		return actionIds;
	}

	public int getObjId() {
		return objId;
	}

	public int getObjType() {
		return objType;
	}

	public boolean isRepeat() {
		return repeat;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		actionIds = null;
	}
}
