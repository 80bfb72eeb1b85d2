/*
 * Stand-in for the YouMi offer-wall SDK's internal file cache (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.cache;

import android.content.Context;

import java.io.File;

public class CacheManager {
	private static final CacheManager INSTANCE = new CacheManager();

	public static CacheManager getInstance(Context context) {
		return INSTANCE;
	}

	public void setTaskDispatcher(Object dispatcher) {
	}

	/** Nothing is ever cached. */
	public File getCachedFile(String url, String hash) {
		return null;
	}
}
