package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class FrameLinkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] action;
	private int[][] frame;
	private int[] objId;
	private int[] objType;
	private int[] spFrame;

	public String[] getAction() {
		return action;
	}

	public int[][] getFrame() {
		return frame;
	}

	public int[] getObjId() {
		return objId;
	}

	public int[] getObjType() {
		return objType;
	}

	public int[] getSpFrame() {
		return spFrame;
	}
}
