/*
 * Stand-in for the YouMi offer-wall SDK's internal install check (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.common.pkg;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstalledChecker {
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
