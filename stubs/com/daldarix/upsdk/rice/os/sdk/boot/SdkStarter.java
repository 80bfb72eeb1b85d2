/*
 * Stand-in for the YouMi offer-wall SDK's internal start-up (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.sdk.boot;

import android.content.Context;

public class SdkStarter {
	public static void start(Context context) {
	}
}
