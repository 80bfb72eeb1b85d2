/*
 * Reacts to the system's close-system-dialogs broadcast and branches on its "reason" extra. On a
 * home-key press, unless the lockscreen has finished itself, it checks which activity resolves the
 * home intent. If that is not one of two known packages, it posts the service's HomeKeyRunnable on
 * the service handler after 5050 ms. Recent-apps starts a RecentAppsThread while the lockscreen is
 * active, global actions resets the lockscreen dialog, and a "lock" reason is only logged.
 * Failures are printed and written to the file log.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

final class CloseSystemDialogsReceiver extends MyBroadcastReceiver {
	final CoreService service;

	CloseSystemDialogsReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	public final IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			String reason = intent.getStringExtra("reason");
			// A broadcast with no reason, or an empty one, is ignored before any branch runs.
			if (TextUtils.isEmpty(reason)) {
				return;
			}
			if ("homekey".equals(reason)) {
				if (AppFeatures.debugLog)
					FileLogger.debug("FL.Core",
							"Home pressed:" + CoreService.lockscreenSelfFinished);
				if (!CoreService.lockscreenSelfFinished) {
					ResolveInfo preferredHome = service.getPackageManager().resolveActivity(PackageUtils.createHomeIntent(), 0);
					if (AppFeatures.debugLog && preferredHome != null && preferredHome.activityInfo != null)
						FileLogger.debug("FL.Core",
								"Preferred home: " + preferredHome.activityInfo.packageName
										+ "/" + preferredHome.activityInfo.name);
					// The home counts as found only when a resolved activity exists and its
					// package equals one of the two names below, so a null result or null
					// activityInfo counts as not found and leads to the delayed runnable.
					boolean foundHome = preferredHome != null && preferredHome.activityInfo != null 
							        && ("com.brilezo.lock".equals(preferredHome.activityInfo.packageName)
							        || "com.telmerex.flocker.home".equals(preferredHome.activityInfo.packageName));
					if (!foundHome) {
						if (AppFeatures.debugLog)
							FileLogger.debug("FL.Core",
									"MockHome is not the preferred home, delay expected");
						// The runnable is created once and kept on the service, so repeated home
						// presses post the same instance again; an earlier posting is not removed
						// first.
						if (service.pendingRunnable == null) {
						    service.pendingRunnable = new HomeKeyRunnable(service);
						}
						service.handler
								.postDelayed(service.pendingRunnable, 5050L);
					}
				}
				
			} else if ("recentapps".equals(reason) ) {
				if (CoreService.isLockscreenActive()) {
				    new RecentAppsThread(service).start();
				}
			} else if ("globalactions".equals(reason)) {
				LockscreenActivity.resetDialog();
			} else if ("lock".equals(reason)) {
				if (AppFeatures.debugLog) FileLogger.debug("FL.Core", "Keyguard showed unexpectedly!");
			}

		} catch (Throwable e) {
			e.printStackTrace();
			FileLogger.logError("mCloseSysDialogsReceiver onReceive:");
			FileLogger.error(e);
		}
	}
}
