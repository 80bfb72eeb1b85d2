/*
 * Keeps a date-and-weather object current. The live weather broadcast copies the message extra and
 * the stored location, temperature and wind texts into it; a time, date or time zone change
 * replaces its clock, date and year formatter with fresh ones built at that moment.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.telmerex.flocker.FLockerApp;
import com.brilezo.lock.prefs.WeatherPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

final class WeatherTimeReceiver extends BroadcastReceiver {

    final DateWeatherObject owner;

    WeatherTimeReceiver(DateWeatherObject dateWeatherObject) {
        this.owner = dateWeatherObject;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals("com.brilezo.lock.object.livewether")) {
				owner.weatherText = intent.getStringExtra("WetherMsg");
				WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
				owner.locationText = weatherPrefs.getLocationText();
				owner.temperatureText = weatherPrefs.getTemperatureText();
				owner.windText = weatherPrefs.getWindText();
				weatherPrefs.flush();
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) 
            		|| Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) 
            		|| Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                owner.time = null;
                // Time and SimpleDateFormat take the default time zone when built, so new
                // instances pick up a zone change; lastHour is reset to the new hour.
                owner.time = new Time();
                owner.time.setToNow();
                owner.currentDate = null;
                owner.currentDate = new Date(System.currentTimeMillis());
                if (owner.time != null) {
                    owner.lastHour = owner.time.hour;
                }
                owner.dateFormat = null;
                owner.dateFormat = new SimpleDateFormat("yyyy");
            }
		} catch (Exception e) {
            e.printStackTrace();
        }
    }
}
