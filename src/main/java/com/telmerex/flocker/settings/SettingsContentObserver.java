/*
 * Keeps the notification-apps preference summary showing the current app count as observed content
 * changes. Before API 16, the legacy onChange compares the count with the last one shown and
 * rewrites the summary only when it differs. From API 16 on, it defers to the two-argument
 * overload, which refreshes lazily through pendingChange.
 */
package com.telmerex.flocker.settings;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.log.FileLogger;

final class SettingsContentObserver extends ContentObserver {
	final SettingsActivity activity;
    private int lastCount;
    private boolean pendingChange;

	SettingsContentObserver(SettingsActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	
    @Override
	public final void onChange(boolean selfChange) {
		if (AppFeatures.debugLog)
		    FileLogger.debug("FL.App", "onChange legacy");
		
		// Passes a null uri; the activity's uri never equals null, so this call only refreshes
		// when a change is already pending.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    onChange(selfChange, null);
			return;
		}
		
		// lastCount starts at 0, so while the count is 0 the summary is never rewritten here; a
		// count of 3 writes it and records 3.
		if (this.lastCount != FlockerPreferences.getNotificationAppNumber(activity)) {
			this.lastCount = FlockerPreferences.getNotificationAppNumber(activity);
            String countSummary = activity.getString(R.string.settings_notification_apps_summary_num, Integer
                            .valueOf(this.lastCount));
            activity.notificationAppsPref.setSummary(countSummary);
		}
	}

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // A change on the notification app uri only marks the count as stale; the next change refreshes it
        if (activity.notificationAppUri.equals(uri)) {
            this.pendingChange = true;
            return;
        }
        // pendingChange is cleared before the summary is rebuilt, so each marked change yields one
        // refresh; with nothing pending, the change is ignored.
        if (this.pendingChange) {
            this.pendingChange = false;
            String countSummary = activity.getString(R.string.settings_notification_apps_summary_num,
                            Integer.valueOf(FlockerPreferences.getNotificationAppNumber(activity)));
            activity.notificationAppsPref.setSummary(countSummary);
            return;
        }
    }
}
