/*
 * Receives a device broadcast that reports the CButton's status. When its "run" extra is true
 * while CoreService reports the lockscreen as active, it logs the event and hides the CButton
 * through YuLongHomeKeyHelper.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.device2.YuLongHomeKeyHelper;

final class CButtonStatusReceiver extends MyBroadcastReceiver {
	final CoreService service;

	CButtonStatusReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	protected final IntentFilter createIntentFilter() {
		// The returned filter names only this action, so no other broadcast reaches onReceive.
		return new IntentFilter("yulong.intent.action.cbutton.status");
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing "run" extra defaults to false, so the button is left alone unless the extra is
		// present and true.
		if (CoreService.isLockscreenActive() && intent.getBooleanExtra("run", false)) {
			Log.i("FL.Core", "CButton should NOT be activated when lockscreen is on");
			YuLongHomeKeyHelper.hideCButton();
		}
	}
}
