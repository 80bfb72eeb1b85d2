/*
 * Stand-in for the YouMi offer-wall SDK's internal prefetch (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.prefetch;

import android.content.Context;

public class PrefetchManager {
	public static void start(Context context) {
	}
}
