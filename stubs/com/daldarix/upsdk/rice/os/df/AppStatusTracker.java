/*
 * Stand-in for the YouMi offer-wall SDK's internal offer status (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

public class AppStatusTracker {
	private static final AppStatusTracker INSTANCE = new AppStatusTracker();

	public static AppStatusTracker getInstance() {
		return INSTANCE;
	}

	public int getStatus(int appId) {
		return 0;
	}
}
