/*
 * Stand-in for the Domob "DOW" offer-wall SDK (an ad service): it offers no ads and no tasks;
 * a detail request answers with an error and a download never starts.
 */
package cn.dow.android;

import android.content.Context;

import cn.dow.android.listener.DataListener;
import cn.dow.android.listener.DownloadListener;

public class DOW {
	private static DOW instance;

	public static synchronized DOW getInstance(Context context) {
		if (instance == null) {
			instance = new DOW();
		}
		return instance;
	}

	public void download(Context context, int adId, String packageName) {
	}

	public void getAdDetail(Context context, int adId, DataListener listener) {
		listener.onError("no ad " + adId);
	}

	public void registerDownLoadListener(DownloadListener listener) {
	}
}
