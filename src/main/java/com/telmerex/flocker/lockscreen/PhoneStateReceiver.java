package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.log.FileLogger;

/**
 * Keeps the service's phone state: mode is 0 while idle, 1 while ringing and 2 during a call.
 * Receiving this broadcast at all means READ_PHONE_STATE is granted, so when a call ends
 * lockscreenDisabled tells the next screen-off that the phone state can be trusted. A lockscreen
 * that was unfinished when the call came in is shown again once the phone is idle.
 */
final class PhoneStateReceiver extends MyBroadcastReceiver {
	final CoreService service;

	PhoneStateReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	protected final IntentFilter createIntentFilter() {
		return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		final int oldMode = service.mode;
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			service.mode = 1;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			service.mode = 2;
		} else {
			service.mode = 0;
			service.lockscreenDisabled = true;
		}
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.Core", "Phone state: " + state + " mode " + oldMode + " -> " + service.mode);
		}
		if (oldMode != 0 && service.mode == 0 && !CoreService.isSelfFinished()
				&& !CoreService.isLockscreenOn()) {
			LockscreenActivity.startWithReason(service, "phone idle");
		}
	}
}
