package com.telmerex.lib.log;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Caches the {@link SimpleDateFormat}s used for 12 hour and 24 hour times. The default locale is
 * being used in all cases.
 */
public final class TimeFormats {
    private static SimpleDateFormat timeFormat12;
    private static SimpleDateFormat timeFormat24;
    private static final Object lock = new Object();

    public static String formatTimestamp(long timestamp) {
        // A new formatter on each call, so none is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.getDefault());
        return formatter.format(new Date(timestamp));
    }

    /**
     * Returns a time format based on the current 12 hour vs 24 hour setting.
     * 
     * @param context the context to check the 12 hour vs 24 hour system setting.
     * @return the cached or newly created time format for the current setting.
     */
    public static SimpleDateFormat getTimeFormat(Context context) {
        return selectTimeFormat(context, Locale.getDefault());
    }

    /**
     * Only the format for the current 12/24 hour setting stays cached. Switching the setting drops
     * the other one, so it is rebuilt with the then-default locale. The returned instance is
     * shared by all callers.
     */
    private static SimpleDateFormat selectTimeFormat(Context context, Locale locale) {
        SimpleDateFormat result;
        if (DateFormat.is24HourFormat(context)) {
            synchronized (lock) {
                if (timeFormat24 == null) {
                    timeFormat24 = new SimpleDateFormat("HH:mm", locale);
                }
            }
            if (timeFormat12 != null) {
                timeFormat12 = null;
            }
            result = timeFormat24;
        } else {
            synchronized (lock) {
                if (timeFormat12 == null) {
                    timeFormat12 = new SimpleDateFormat("hh:mm a", locale);
                }
            }
            if (timeFormat24 != null) {
                timeFormat24 = null;
            }
            result = timeFormat12;
        }
        return result;
    }
}
