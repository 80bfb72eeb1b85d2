/*
 * Stand-in for the YouMi offer-wall SDK's internal set-up (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df.init;

import android.content.Context;

public class SdkInitializer {
	public static void init(Context context) {
	}
}
