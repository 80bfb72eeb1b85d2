/*
 * Watches for content changes on the Handler given at construction and asks CoreService for a
 * self-check on each one; any exception is printed and dropped.
 */
package com.telmerex.flocker.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;

final class CityCodeObserver extends ContentObserver {
	final CoreService service;

	CityCodeObserver(CoreService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		try {
			super.onChange(selfChange);
			service.requestSelfCheck();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
