/*
 * Reports whether any network on the device is connected by asking the system connectivity service
 * for all its network infos.
 */
package com.daldarix.upsdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	public static boolean isNetworkAvailable(Context context) {
		// A null context, a missing service or an empty info list each count as no network.
		if (null == context) {
			return false;
		}
		Object objConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == objConnectivityManager) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) objConnectivityManager;
		NetworkInfo[] networkInfoArrays = connectivityManager.getAllNetworkInfo();
		if (null == networkInfoArrays || networkInfoArrays.length <= 0) {
			return false;
		}
		for (NetworkInfo networkInfo : networkInfoArrays) {
			// Returns on the first connected entry; if none is connected, the loop ends and false
			// is returned.
			if (networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

}
