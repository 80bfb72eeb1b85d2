/*
 * Stand-in for the YouMi offer-wall SDK's internal download listener (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.net.download.task;

public interface DownloadStatusListener {
	void updateStatus(String packageName, int status);
}
