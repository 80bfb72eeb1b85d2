package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class WeatherUiV3Bean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String[] bootWeatherEffectPath;
	private String[] bootWeatherMorningFileName;
	private String[] bootWeatherNightFileName;
	private boolean goneWeather;

	public String[] getBootWeatherEffectPath() {
		return bootWeatherEffectPath;
	}

	public String[] getBootWeatherMorningFileName() {
		return bootWeatherMorningFileName;
	}

	public String[] getBootWeatherNightFileName() {
		return bootWeatherNightFileName;
	}

	public boolean isGoneWeather() {
		return goneWeather;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		bootWeatherEffectPath = null;
		bootWeatherMorningFileName = null;
		bootWeatherNightFileName = null;
	}
}
