package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.content.BaseContentObserver;
import com.telmerex.lib.log.FileLogger;

/**
 * Watches prefs_function_select and prefs_flocker_enabled for the service. A new function choice
 * is passed on as com.brilezo.lock.function.change, so the lock scene reloads its side-bar
 * functions; turning the locker off marks the lockscreen finished, so Home and the service stop
 * bringing it back.
 */
final class PrefsObserver extends BaseContentObserver {
	final CoreService service;

	PrefsObserver(CoreService service, Context context, Handler handler) {
		super(context, handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		onChange(selfChange, null);
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri) {
		final String key = uri != null ? uri.getLastPathSegment() : null;
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.Core", "Preference changed: " + key);
		}
		if (key == null || "prefs_function_select".equals(key)) {
			service.sendBroadcast(new Intent("com.brilezo.lock.function.change"));
		}
		if ((key == null || "prefs_flocker_enabled".equals(key)) && !FlockerPreferences.isFlockerEnabled()) {
			CoreService.setSelfFinished(true);
		}
	}
}
