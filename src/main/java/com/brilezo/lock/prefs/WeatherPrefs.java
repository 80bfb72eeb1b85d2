package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * The weather last fetched for the user's city, as the lock screen's weather elements show it,
 * and the times of the last location and weather effect.
 */
public class WeatherPrefs extends BasePrefs {
    public WeatherPrefs(Context context) {
        super(context, "weather_prefs");
    }

    /** The city of the weather last fetched (stored under "location" by setLocation). */
    public String getCity() {
        return getString("location", "");
    }

    public String getRegion() {
        return getString("region", "");
    }

    public String getLocation() {
        return getString("location", "");
    }

    public void setLocation(String value) {
        put("location", value);
    }

    public String getLocationText() {
        return getString("location_text", "");
    }

    public void setLocationText(String value) {
        put("location_text", value);
    }

    public String getTemp() {
        return getString("temp", "");
    }

    public String getTempRange() {
        return getString("temp_range", "");
    }

    public String getTemperature() {
        return getString("temperature", "");
    }

    public void setTemperature(String value) {
        put("temperature", value);
    }

    public String getTemperatureText() {
        return getString("temperature_text", "");
    }

    public void setTemperatureText(String value) {
        put("temperature_text", value);
    }

    public String getWeatherText() {
        return getString("weather_text", "");
    }

    public void setWeatherText(String value) {
        put("weather_text", value);
    }

    public int getWeatherCode() {
        return getInt("weather_code", -1);
    }

    public void setWeatherCode(int value) {
        put("weather_code", value);
    }

    public int getWeatherType() {
        return getInt("weather_type", 0);
    }

    public String getWind() {
        return getString("wind", "");
    }

    public void setWind(String value) {
        put("wind", value);
    }

    public String getWindText() {
        return getString("wind_text", "");
    }

    public void setWindText(String value) {
        put("wind_text", value);
    }

    public String getWindDirection() {
        return getString("wind_direction", "");
    }

    public void setWindDirection(String value) {
        put("wind_direction", value);
    }

    public String getWindSpeed() {
        return getString("wind_speed", "");
    }

    public void setWindSpeed(String value) {
        put("wind_speed", value);
    }

    public String getHumidity() {
        return getString("humidity", "");
    }

    public void setHumidity(String value) {
        put("humidity", value);
    }

    public String getAqi() {
        return getString("aqi", "");
    }

    public void setAqi(String value) {
        put("aqi", value);
    }

    public String getForecast() {
        return getString("forecast", "");
    }

    public String getForecastJson() {
        return getString("forecast_json", "");
    }

    public void setForecastJson(String json) {
        put("forecast_json", json);
    }

    public String getLiveWeather() {
        return getString("live_weather", "");
    }

    public void setLiveWeather(String value) {
        put("live_weather", value);
    }

    public long getLiveWeatherTime() {
        return getLong("live_weather_time", 0L);
    }

    public void setLiveWeatherTime(long value) {
        put("live_weather_time", value);
    }

    public long getUpdateTime() {
        return getLong("update_time", 0L);
    }

    public void setUpdateTime(long value) {
        put("update_time", value);
    }

    public long getEffectUpdateTime() {
        return getLong("effect_update_time", 0L);
    }

    public void setEffectUpdateTime(long time) {
        put("effect_update_time", time);
    }

    public long getLastLocationTime() {
        return getLong("last_location_time", 0L);
    }

    public void setLastLocationTime(long time) {
        put("last_location_time", time);
    }

    /** Forgets the weather and location. */
    public void clear() {
        editor().clear();
        flush();
    }

}
