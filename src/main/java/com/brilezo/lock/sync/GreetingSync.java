/*
 * Entry point for fetching greetings of one type: without a network or a main pool nothing
 * happens, otherwise a GreetingFetchJob is queued.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.util.AppUtils;
import com.brilezo.lock.config.GlobalParam;

public final class GreetingSync {
	public static void fetchGreetings(int greetingType) {
		GreetingSync greetingSync = new GreetingSync();
		if (!AppUtils.isNetworkConnected(FLockerApp.appContext))
			return;
		if (GlobalParam.mainPool != null)
			GlobalParam.mainPool.submit(null, null, new GreetingFetchJob(greetingSync, greetingType));
	}
}
