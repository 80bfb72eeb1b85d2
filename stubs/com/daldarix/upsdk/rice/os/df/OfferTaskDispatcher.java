/*
 * Stand-in for the YouMi offer-wall SDK's internal task dispatcher (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

public class OfferTaskDispatcher {
	private static final OfferTaskDispatcher INSTANCE = new OfferTaskDispatcher();

	public static OfferTaskDispatcher getInstance() {
		return INSTANCE;
	}

	public void markReady(int id) {
	}
}
