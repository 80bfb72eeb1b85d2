package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.log.FileLogger;

/**
 * Follows installed and removed packages: the cached list of home packages is dropped so that
 * isHomeOnTop loads it again, and a chosen home that was uninstalled is forgotten.
 */
final class PackageReceiver extends MyBroadcastReceiver {
	final CoreService service;

	PackageReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	protected final IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		CoreService.homePackageNames = null;
		final Uri data = intent.getData();
		if (data == null || !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
				|| intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		final String pkg = data.getSchemeSpecificPart();
		final SharedPreferences sp = FlockerPreferences.getInstance(service);
		if (pkg != null && pkg.equals(sp.getString("pref_home_package_name", null))) {
			if (AppFeatures.debugLog) {
				FileLogger.debug("FL.Core", "Chosen home removed: " + pkg);
			}
			sp.edit().remove("pref_home_package_name").remove("pref_home_class_name").commit();
		}
	}
}
