package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class ClockQuartzBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String bgFileName;
	private int bgSpOffSetX;
	private int bgSpOffSetY;
	private int centerX;
	private int centerY;
	private String foreFileName;
	private int foreX;
	private int foreY;
	private String hourFileName;
	private String hourHdpiFileName;
	private int hourRotateX;
	private int hourRotateY;
	private String hourShadowFileName;
	private String hourShadowHdpiFileName;
	private int hourWidth;
	private String minuteFileName;
	private String minuteHdpiFileName;
	private int minuteRotateX;
	private int minuteRotateY;
	private String minuteShadowFileName;
	private String minuteShadowHdpiFileName;
	private int minuteWidth;
	private String secondFileName;
	private String secondHdpiFileName;
	private int secondRotateX;
	private int secondRotateY;
	private String secondShadowFileName;
	private String secondShadowHdpiFileName;
	private int secondWidth;
	private int shadowCenterX;
	private int shadowCenterY;

	public String getBgFileName() {
		return bgFileName;
	}

	public int getBgSpOffSetX() {
		return bgSpOffSetX;
	}

	public int getBgSpOffSetY() {
		return bgSpOffSetY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public String getForeFileName() {
		return foreFileName;
	}

	public int getForeX() {
		return foreX;
	}

	public int getForeY() {
		return foreY;
	}

	public String getHourFileName() {
		return hourFileName;
	}

	public String getHourHdpiFileName() {
		return hourHdpiFileName;
	}

	public int getHourRotateX() {
		return hourRotateX;
	}

	public int getHourRotateY() {
		return hourRotateY;
	}

	public String getHourShadowFileName() {
		return hourShadowFileName;
	}

	public String getHourShadowHdpiFileName() {
		return hourShadowHdpiFileName;
	}

	public int getHourWidth() {
		return hourWidth;
	}

	public String getMinuteFileName() {
		return minuteFileName;
	}

	public String getMinuteHdpiFileName() {
		return minuteHdpiFileName;
	}

	public int getMinuteRotateX() {
		return minuteRotateX;
	}

	public int getMinuteRotateY() {
		return minuteRotateY;
	}

	public String getMinuteShadowFileName() {
		return minuteShadowFileName;
	}

	public String getMinuteShadowHdpiFileName() {
		return minuteShadowHdpiFileName;
	}

	public int getMinuteWidth() {
		return minuteWidth;
	}

	public String getSecondFileName() {
		return secondFileName;
	}

	public String getSecondHdpiFileName() {
		return secondHdpiFileName;
	}

	public int getSecondRotateX() {
		return secondRotateX;
	}

	public int getSecondRotateY() {
		return secondRotateY;
	}

	public String getSecondShadowFileName() {
		return secondShadowFileName;
	}

	public String getSecondShadowHdpiFileName() {
		return secondShadowHdpiFileName;
	}

	public int getSecondWidth() {
		return secondWidth;
	}

	public int getShadowCenterX() {
		return shadowCenterX;
	}

	public int getShadowCenterY() {
		return shadowCenterY;
	}
}
