/*
 * Stand-in for the YouMi offer-wall SDK's internal download manager (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.net.download.task;

public class DownloadTaskManager {
	private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

	public static DownloadTaskManager getInstance() {
		return INSTANCE;
	}

	public void addListener(DownloadStatusListener listener) {
	}

	/** No download ever starts. */
	public void addTask(String packageName, int kind) {
	}
}
