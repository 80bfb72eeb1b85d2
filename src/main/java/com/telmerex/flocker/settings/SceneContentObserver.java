/*
 * Asks ScenesGridActivity to refresh its popular apps on every change reported to this observer.
 * The URI and the selfChange flag are ignored, so each notification triggers the same refresh.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.telmerex.lib.content.ContentObserverBase;

final class SceneContentObserver extends ContentObserverBase {
	final ScenesGridActivity activity;

	public SceneContentObserver(ScenesGridActivity activity,
			Context context, Handler handler) {
		super(context, handler);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri) {
		activity.refreshPopularApps();
	}
}
