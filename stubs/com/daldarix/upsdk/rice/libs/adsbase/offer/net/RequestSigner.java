/*
 * Stand-in for the YouMi offer-wall SDK's internal request signer (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.net;

import android.content.Context;

import com.daldarix.upsdk.rice.libs.adsbase.js.request.LimitRequest;

public class RequestSigner {
	public static String buildRequest(Context context, LimitRequest request) {
		return request.url;
	}
}
