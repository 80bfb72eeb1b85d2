/*
 * Stand-in for the Dianjoy offer-wall SDK (an ad service): it offers no tasks, so a download
 * request only reports that no points were added.
 */
package com.jinglings;

import android.content.Context;

public class DevInit {
	public static void download(Context context, String name, int adType, OnAddPointsListener listener) {
		listener.addPointsFailed("no task " + name);
	}
}
