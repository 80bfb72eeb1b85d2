package com.brilezo.lock.weather;

import com.telmerex.module.weather.dtd.json.BaseResult;

/**
 * The weather server's answer for the current weather of one city (weather/v2/weatherlive).
 */
public class LiveWeatherResult extends BaseResult {
	private String city;
	private String temperature;
	private String weatherCode;
	private String weather;
	private String windDirection;
	private String windSpeed;
	private String humidity;
	private String aqi;

	public String getCity() {
		return city;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWeatherCode() {
		return weatherCode;
	}

	public String getWeather() {
		return weather;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getAqi() {
		return aqi;
	}
}
