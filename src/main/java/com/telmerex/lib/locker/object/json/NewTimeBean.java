package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class NewTimeBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String[] amFileName;
	private StyleBean[] amPmStyle;
	private String[] pmFileName;
	private TimeStyleBean[] timeStyle;
	private float[] translate;
	private boolean[] showAP;

	public String[] getAmFileName() {
		return amFileName;
	}

	public StyleBean[] getAmPmStyle() {
		return amPmStyle;
	}

	public String[] getPmFileName() {
		return pmFileName;
	}

	public TimeStyleBean[] getTimeStyle() {
		return timeStyle;
	}

	public float[] getTranslate() {
		return translate;
	}

	public boolean[] isShowAP() {
		return showAP;
	}
}
