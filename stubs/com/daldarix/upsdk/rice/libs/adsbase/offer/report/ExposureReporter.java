/*
 * Stand-in for the YouMi offer-wall SDK's internal exposure report (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.report;

import android.content.Context;

import java.util.List;

public class ExposureReporter {
	public static void report(Context context, List<String> packages) {
	}
}
