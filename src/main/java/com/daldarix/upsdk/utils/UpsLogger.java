package com.daldarix.upsdk.utils;

import android.util.Log;

/**
 * Log output of the UPS SDK, all under the SDK's own tags.
 */
public class UpsLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
