package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class NewWeatherMsgBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int[] dateAlignmentMode;
	private float[] dateAlignmentX;
	private DateStyleBean[] dateStyle;
	private int[] weatherAlignmentMode;
	private float[] weatherAlignmentX;
	private WeatherMsgBean[] weatherMsgBean;

	public int[] getDateAlignmentMode() {
		return dateAlignmentMode;
	}

	public float[] getDateAlignmentX() {
		return dateAlignmentX;
	}

	public DateStyleBean[] getDateStyle() {
		return dateStyle;
	}

	public int[] getWeatherAlignmentMode() {
		return weatherAlignmentMode;
	}

	public float[] getWeatherAlignmentX() {
		return weatherAlignmentX;
	}

	public WeatherMsgBean[] getWeatherMsgBean() {
		return weatherMsgBean;
	}

	private boolean[] goneDate;
	private boolean[] goneWeather;

	/** @return per draw priority, whether the date is hidden */
	public boolean[] IsGoneDate() {
		return goneDate;
	}

	/** @return per draw priority, whether the weather is hidden */
	public boolean[] IsGoneWeather() {
		return goneWeather;
	}
}
