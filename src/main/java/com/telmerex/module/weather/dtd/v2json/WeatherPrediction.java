package com.telmerex.module.weather.dtd.v2json;

import com.telmerex.module.weather.dtd.json.BaseResult;

/**
 * The weather of a city: today and the coming days. Read with Gson.
 */
public class WeatherPrediction extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String date;

	private String[] temp;

	private String[] weatherCode;

	private String week;

	private String city;

	private String dressingTip;

	private String[] fl;

	private String[] weather;

	private String weatherTitle;

	private String wind;

	private String woeId;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String[] getTemp() {
		return temp;
	}

	public void setTemp(String[] temp) {
		this.temp = temp;
	}

	public String[] getWeatherCode() {
		return weatherCode;
	}

	public void setWeatherCode(String[] weatherCode) {
		this.weatherCode = weatherCode;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDressingTip(String dressingTip) {
		this.dressingTip = dressingTip;
	}

	public void setFl(String[] fl) {
		this.fl = fl;
	}

	public void setWeather(String[] weather) {
		this.weather = weather;
	}

	public void setWeatherTitle(String weatherTitle) {
		this.weatherTitle = weatherTitle;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public void setWoeId(String woeId) {
		this.woeId = woeId;
	}
}
