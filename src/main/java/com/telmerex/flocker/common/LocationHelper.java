package com.telmerex.flocker.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.telmerex.flocker.common.data.CityTable;
import com.telmerex.flocker.common.data.LauncherItem;

/**
 * The core service's side of the location used for the weather: how often the location is
 * refreshed, requests for a location now, and matching a located city name with the city table.
 */
public class LocationHelper {
    /** Minutes between two refreshes of the location. */
    static final int REFRESH_MINUTES = 30;
    /** Minutes between refreshes while a screen waits for a location. */
    static final int REQUEST_MINUTES = 1;

    private final Context context;
    private final Handler handler;
    /** A screen waits for a location; cleared when a city is matched. */
    private static volatile boolean requested;
    private volatile boolean stopped;

    public LocationHelper(Context service, Handler handler) {
        this.context = service.getApplicationContext();
        this.handler = handler;
    }

    /**
     * A location is wanted now (the city screen's locate button, or the lock screen when it
     * shows): refreshes are asked for every minute until a city comes in.
     *
     * @return the refresh interval in minutes from now on
     */
    public int requestLocation(boolean lockscreenOn) {
        stopped = false;
        requested = true;
        return getLocationInterval();
    }

    /** Minutes between two location refreshes; 0 once stopped. */
    public int getLocationInterval() {
        if (stopped) {
            return 0;
        }
        return requested ? REQUEST_MINUTES : REFRESH_MINUTES;
    }

    /** Stops the location work when the core service stops. */
    public void stopLocation() {
        stopped = true;
        requested = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Looks the located city name up in the city table. A known city becomes the located city
     * ("prefs_city_gpsname") and the city of the weather.
     *
     * @return the city record, or null when the name is not a known city
     */
    public static LauncherItem matchCity(Context context, String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        LauncherItem city = CityTable.queryCityByName(context, cityName);
        if (city == null || TextUtils.isEmpty(city.getTitle()) || city.getType() <= 0) {
            // Names often come with a suffix ("...市") that the table leaves out.
            if (cityName.length() > 1) {
                city = CityTable.queryCityByName(context, cityName.substring(0, cityName.length() - 1));
            }
            if (city == null || TextUtils.isEmpty(city.getTitle()) || city.getType() <= 0) {
                return null;
            }
        }
        SharedPreferences.Editor editor = FlockerUtils.getPrefs(context).edit();
        editor.putString("prefs_city_gpsname", city.getTitle());
        editor.putInt("prefs_city_code", city.getType());
        editor.putInt("prefs_city_parent_code", city.getOrder());
        editor.putString("prefs_city_name", city.getTitle());
        editor.commit();
        requested = false;
        return city;
    }
}
