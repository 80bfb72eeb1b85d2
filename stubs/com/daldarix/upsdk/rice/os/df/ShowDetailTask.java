/*
 * Stand-in for the YouMi offer-wall SDK's internal detail page (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

import android.app.Activity;

public class ShowDetailTask implements Runnable {
	public ShowDetailTask(DetailLoader loader, Activity activity, AppDetailObject app) {
	}

	/** No detail page is shown. */
	@Override
	public void run() {
	}
}
