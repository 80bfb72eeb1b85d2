package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class LampBean extends BaseFunctionalBean {

	private static final long serialVersionUID = 1L;

	private String chandelierClosePath;
	private String chandelierOpenPath;
	private int offX;
	private int offY;
	private String[] skinClosePath;
	private String[] skinOpenPath;
	private String skinTipsFileName;

	public String getChandelierClosePath() {
		return chandelierClosePath;
	}

	public String getChandelierOpenPath() {
		return chandelierOpenPath;
	}

	public int getOffX() {
		return offX;
	}

	public int getOffY() {
		return offY;
	}

	public String[] getSkinClosePath() {
		return skinClosePath;
	}

	public String[] getSkinOpenPath() {
		return skinOpenPath;
	}

	public String getSkinTipsFileName() {
		return skinTipsFileName;
	}
}
