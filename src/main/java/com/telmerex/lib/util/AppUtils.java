package com.telmerex.lib.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.telmerex.flocker.common.data.LocationRecord;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.net.HttpResult;
import com.telmerex.lib.net.HttpUtils;
import com.telmerex.lib.net.NetworkUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

/**
 * Network state and switches, server requests, the device's location and a hardware id.
 */
public final class AppUtils {

    private static final String TAG = "QLib.AppUtils";

    private AppUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        return NetworkUtils.isMobileConnected(context);
    }

    /**
     * Sends params to the server as a form POST (a GET when params is null).
     * @return the server's answer; its status is -1 when no answer came
     */
    public static HttpResult httpRequest(Context context, String url, Map<String, String> params,
            int connectTimeout, int readTimeout) {
        return HttpUtils.request(context, url, params, connectTimeout, readTimeout);
    }

    /** Sends a GET request to the server. */
    public static HttpResult httpRequest(Context context, String url, int connectTimeout, int readTimeout) {
        return HttpUtils.request(context, url, null, connectTimeout, readTimeout);
    }

    /** @return the Wi-Fi hardware address, or null when it cannot be read */
    public static String getId(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the last known position (network or GPS, whichever is newer) with the cell it was
     *         taken in, or null when none is known
     */
    public static LocationRecord getLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                FileLogger.warn(TAG, "No location permission for " + provider);
            } catch (IllegalArgumentException e) {
                // provider not present on this device
            }
        }
        if (best == null) {
            return null;
        }
        LocationRecord record = new LocationRecord();
        record.setLatitude(String.valueOf(best.getLatitude()));
        record.setLongitude(String.valueOf(best.getLongitude()));
        record.setSpeed(String.valueOf(best.getSpeed()));
        record.setTime(best.getTime());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(best.getTime());
        record.setMinuteSection(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getCellLocation() instanceof GsmCellLocation) {
                record.setCellId(((GsmCellLocation) tm.getCellLocation()).getCid());
            }
        } catch (SecurityException e) {
            FileLogger.warn(TAG, "No permission for the cell location");
        }
        return record;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wm.setWifiEnabled(enabled);
        }
    }

    /** @return whether mobile data is switched on */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method m = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            return (Boolean) m.invoke(cm);
        } catch (Exception e) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.isDataEnabled();
        }
    }

    /** Switches mobile data on or off, where the system lets the app do it. */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method m = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            m.setAccessible(true);
            m.invoke(cm, enabled);
        } catch (Exception e) {
            FileLogger.warn(TAG, "setMobileDataEnabled " + enabled + " refused", e);
        }
    }
}
