package com.brilezo.lock.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.sync.HttpSender;
import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.module.weather.dtd.v2json.WeatherPrediction;

/**
 * Keeps the code of the city whose weather the lock screen shows, and fetches that weather.
 * <p>
 * The code is stored under "prefs_city_code", where the settings' city picker and the core
 * service keep it too. The current weather and the forecast fetched for it are stored in
 * {@link WeatherPrefs}, and the lock screen is told to read them again
 * ("com.brilezo.lock.object.livewether" and "com.brilezo.lock.object.prewether").
 */
public final class CityCodeHelper {
	/** Code of the city whose weather is shown; 0 while none is known. */
	public static int cityCode;

	/** A city's weather is fetched again only after this many milliseconds (30 minutes). */
	static final long SYNC_INTERVAL = 30L * 60 * 1000;
	private static int syncedCode;
	private static long syncTime;

	private CityCodeHelper() {
	}

	/**
	 * Take a city: store its code and fetch its weather.
	 */
	public static void save(int code) {
		cityCode = code;
		flush();
		sync();
	}

	/**
	 * Write the current code to the preferences; a code of 0 or below is not written.
	 */
	public static void flush() {
		Context context = FLockerApp.appContext;
		if (context == null || cityCode <= 0) {
			return;
		}
		SharedPreferences prefs = FlockerUtils.getPrefs(context);
		if (prefs.getInt("prefs_city_code", 0) != cityCode) {
			prefs.edit().putInt("prefs_city_code", cityCode).commit();
		}
	}

	/**
	 * Fetch the current weather and the forecast of the stored city in the background, store them
	 * and broadcast them to the lock screen. Nothing is fetched while no city is known, nor for a
	 * city fetched less than 30 minutes ago.
	 */
	public static void sync() {
		final Context context = FLockerApp.appContext;
		if (context == null) {
			return;
		}
		if (cityCode <= 0) {
			cityCode = FlockerUtils.getPrefs(context).getInt("prefs_city_code", 0);
		}
		final int code = cityCode;
		long now = System.currentTimeMillis();
		if (code <= 0 || (code == syncedCode && now - syncTime < SYNC_INTERVAL)) {
			return;
		}
		syncedCode = code;
		syncTime = now;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpSender.getLiveWeather(new LiveCallback(context, code), LiveWeatherResult.class,
						String.valueOf(code));
				HttpSender.getWeatherForecast(new ForecastCallback(context, code), WeatherPrediction.class,
						String.valueOf(code));
			}
		}, "CityWeather").start();
	}

	/**
	 * Stores the current weather the server answered for one city, unless the city has changed
	 * since. The live text is the temperature followed by the unit the lock screen cuts it at.
	 */
	static final class LiveCallback implements ResultCallback {
		final Context context;
		final int code;

		LiveCallback(Context context, int code) {
			this.context = context;
			this.code = code;
		}

		@Override
		public void onSuccess(Object result) {
			if (code != cityCode || !(result instanceof LiveWeatherResult)) {
				return;
			}
			LiveWeatherResult live = (LiveWeatherResult) result;
			String unit = FlockerUtils.getStringSafe(context, R.string.string_du_unit);
			String wind = FlockerUtils.nullToEmpty(live.getWindDirection()) + " "
					+ FlockerUtils.nullToEmpty(live.getWindSpeed());
			long now = System.currentTimeMillis();
			WeatherPrefs prefs = new WeatherPrefs(context);
			prefs.setLiveWeather(live.getTemperature() + unit);
			prefs.setLiveWeatherTime(now);
			prefs.setLocation(live.getCity());
			prefs.setLocationText(live.getCity());
			prefs.setTemperature(live.getTemperature());
			prefs.setTemperatureText(live.getTemperature() + unit);
			prefs.setWeatherText(live.getWeather());
			prefs.setWeatherCode(PackageUtils.toInt(live.getWeatherCode(), -1));
			prefs.setWind(wind.trim());
			prefs.setWindText(wind.trim());
			prefs.setWindDirection(FlockerUtils.nullToEmpty(live.getWindDirection()));
			prefs.setWindSpeed(FlockerUtils.nullToEmpty(live.getWindSpeed()));
			prefs.setHumidity(live.getHumidity());
			prefs.setAqi(live.getAqi());
			prefs.setUpdateTime(now);
			prefs.flush();
			prefs.flush();
			context.sendBroadcast(new Intent("com.brilezo.lock.object.livewether").putExtra("WetherMsg", live.getWeather()));
		}

		@Override
		public void onFailure(Object result) {
			FileLogger.warn("FL.Weather", "live weather refused for city " + code);
		}

		@Override
		public void onException(Exception ex) {
			FileLogger.warn("FL.Weather", ex);
		}
	}

	/**
	 * Stores the forecast the server answered for one city, unless the city has changed since.
	 */
	static final class ForecastCallback implements ResultCallback {
		final Context context;
		final int code;

		ForecastCallback(Context context, int code) {
			this.context = context;
			this.code = code;
		}

		@Override
		public void onSuccess(Object result) {
			if (code != cityCode) {
				return;
			}
			WeatherPrefs prefs = new WeatherPrefs(context);
			prefs.setForecastJson(new Gson().toJson(result));
			prefs.flush();
			prefs.flush();
			context.sendBroadcast(new Intent("com.brilezo.lock.object.prewether"));
		}

		@Override
		public void onFailure(Object result) {
			FileLogger.warn("FL.Weather", "forecast refused for city " + code);
		}

		@Override
		public void onException(Exception ex) {
			FileLogger.warn("FL.Weather", ex);
		}
	}
}
