/*
 * Stand-in for the YouMi offer-wall SDK's internal offer list request (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

import android.content.Context;

public class OfferListLoader {
	public OfferListLoader(Context context, int pageSize, int adType, int multi) {
	}

	/** The ad server is never reached: an answer with no offers. */
	public String request() {
		return "{\"c\":0,\"d\":{\"ad\":[]}}";
	}
}
