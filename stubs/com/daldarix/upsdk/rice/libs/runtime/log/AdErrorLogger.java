/*
 * Stand-in for the YouMi offer-wall SDK's internal logger (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.runtime.log;

import android.util.Log;

public class AdErrorLogger {
	public static void logWarn(String format, Object... args) {
		Log.w("offerwall", String.format(format, args));
	}

	public static void logInfo(String format, Object... args) {
		Log.i("offerwall", String.format(format, args));
	}

	public static void logException(Throwable e) {
		Log.w("offerwall", e);
	}
}
