/*
 * Stand-in for the YouMi offer-wall SDK's internal detail page (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

import android.content.Context;

public class DetailLoader {
	public static DetailLoader create(Context context) {
		return new DetailLoader();
	}
}
