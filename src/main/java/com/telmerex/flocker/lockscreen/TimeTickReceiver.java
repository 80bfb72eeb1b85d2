package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telmerex.lib.content.MyBroadcastReceiver;

/**
 * Once a minute, and when the time or zone is changed, asks for a check of the lockscreen while
 * it has not finished by itself, so a lockscreen that was lost gets started again.
 */
final class TimeTickReceiver extends MyBroadcastReceiver {
	final CoreService service;

	TimeTickReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	protected final IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!CoreService.isSelfFinished() && !CoreService.isLockscreenOn()) {
			CoreService.scheduleCheck();
		}
	}
}
