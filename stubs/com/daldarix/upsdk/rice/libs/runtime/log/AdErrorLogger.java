/*
 * Stand-in for the YouMi offer-wall SDK's internal logger (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.runtime.log;

import android.util.Log;

import java.util.Arrays;

public class AdErrorLogger {
	public static void logWarn(String format, Object... args) {
		Log.w("offerwall", format + " " + Arrays.toString(args));
	}

	public static void logInfo(String format, Object... args) {
		Log.i("offerwall", format + " " + Arrays.toString(args));
	}

	public static void logException(Throwable e) {
		Log.w("offerwall", e);
	}
}
