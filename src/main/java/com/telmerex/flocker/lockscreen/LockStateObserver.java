/*
 * Observes content changes on the given Handler and asks CoreService to refresh on every change;
 * exceptions are ignored so a failure does not escape onChange.
 */
package com.telmerex.flocker.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;

final class LockStateObserver extends ContentObserver {
	final CoreService service;

	LockStateObserver(CoreService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		try {
			super.onChange(selfChange);
			service.requestRefresh();
		} catch (Exception ignore) {
		}
	}
}
