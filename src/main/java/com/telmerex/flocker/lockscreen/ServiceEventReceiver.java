package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.log.FileLogger;

/**
 * Events LockscreenReceiver passes on to the running service: SELF_USER_PRESENT (the system
 * keyguard was dismissed) brings an unfinished lockscreen back to front, and SYSTEM_BOOT marks the
 * first start of the lockscreen after boot as done.
 */
final class ServiceEventReceiver extends MyBroadcastReceiver {
	final CoreService service;

	ServiceEventReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	protected final IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SELF_USER_PRESENT");
		filter.addAction("com.telmerex.flocker.home.SYSTEM_BOOT");
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.Core", "Service event: " + intent.getAction());
		}
		if ("com.telmerex.flocker.home.SYSTEM_BOOT".equals(intent.getAction())) {
			service.startedFlag = true;
		} else if (!CoreService.isSelfFinished() && !CoreService.isLockscreenOn()) {
			LockscreenActivity.startWithReason(service, "user present");
		}
	}
}
