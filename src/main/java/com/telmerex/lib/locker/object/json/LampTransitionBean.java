package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class LampTransitionBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private float spritePositiveDx;
	private float spritePositiveDy;

	public String getFileName() {
		return fileName;
	}

	public float getSpritePositiveDx() {
		return spritePositiveDx;
	}

	public float getSpritePositiveDy() {
		return spritePositiveDy;
	}
}
