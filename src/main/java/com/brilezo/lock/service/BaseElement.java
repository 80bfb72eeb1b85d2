package com.brilezo.lock.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telmerex.lib.content.MyBroadcastReceiver;

/**
 * The floating dock's receiver: when the screen goes off, the dock is hidden and its open panel
 * closed; the dock's ticker shows it again where it belongs.
 */
final class BaseElement extends MyBroadcastReceiver {
	final FastAppService service;

	BaseElement(FastAppService service) {
		this.service = service;
	}

	@Override
	protected IntentFilter createIntentFilter() {
		return new IntentFilter(Intent.ACTION_SCREEN_OFF);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			FastAppService.hideDockAndRefresh(service);
		}
	}
}
