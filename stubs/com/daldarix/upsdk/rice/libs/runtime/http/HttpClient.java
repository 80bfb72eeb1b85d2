/*
 * Stand-in for the YouMi offer-wall SDK's internal HTTP client (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.runtime.http;

import android.content.Context;

import com.daldarix.upsdk.rice.libs.common.net.request.RequestParams;

public class HttpClient {
	/** The ad server is never reached: no answer. */
	public static String requestString(Context context, String url, RequestParams params) {
		return null;
	}
}
