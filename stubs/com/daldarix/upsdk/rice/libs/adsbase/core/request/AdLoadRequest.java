/*
 * Stand-in for the YouMi SDK's ad load request (an ad service): run on the SDK's task runner, it
 * loads no ad.
 */
package com.daldarix.upsdk.rice.libs.adsbase.core.request;

import android.content.Context;

public class AdLoadRequest implements Runnable {
	public AdLoadRequest(Context context, String adViewId, String type) {
	}

	@Override
	public void run() {
	}
}
