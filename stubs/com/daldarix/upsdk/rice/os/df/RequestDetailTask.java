/*
 * Stand-in for the YouMi offer-wall SDK's internal detail request (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

public class RequestDetailTask implements Runnable {
	private final AppSummaryObject summary;
	private final AppDetailDataInterface listener;

	public RequestDetailTask(DiyOfferWallManager manager, AppSummaryObject summary, AppDetailDataInterface listener) {
		this.summary = summary;
		this.listener = listener;
	}

	@Override
	public void run() {
		AppDetailObject detail = null;
		try {
			detail = DiyOfferWallManager.getAppDetail(summary);
		} catch (Exception e) {
			// no detail
		}
		listener.onAppDetailResult(detail);
	}
}
