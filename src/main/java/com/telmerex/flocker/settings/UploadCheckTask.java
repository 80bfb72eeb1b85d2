/*
 * Decides in the background whether to prompt about pending statistics. When no tip time is
 * stored, or more than two whole days have passed since it, the task reports startup, asks the
 * event tracker whether events are pending, flushes events and returns that answer. On the main
 * thread a true result opens the activity's choice dialog, unless the task was cancelled or the
 * activity is gone.
 */
package com.telmerex.flocker.settings;

import com.sydenix.core.EventTracker;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * The asynchronous task to check for pending statistics and show the upload tip.
 */
final class UploadCheckTask extends TaskExecutor {
	private final WeakReference<ScenesGridActivity> activityRef;

	public UploadCheckTask(ScenesGridActivity activity) {
		activityRef = new WeakReference<ScenesGridActivity>(activity);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		long lastTipTime = FlockerUtils.getPrefs(activityRef.get()).getLong("pref_upload_error_tip", 0);
		// Example: a tip time three days old gives 3, which is greater than 2, so the check runs.
		// Two days and 23 hours truncates to 2, so the task returns false.
		if (lastTipTime == 0
				|| ((System.currentTimeMillis() - lastTipTime) / 1000 / 60 / 60 / 24) > 2) {
			StatisticsReporter.reportStartup(FLockerApp.appContext);
			boolean result = EventTracker.getInstance().hasPending();
			StatisticsReporter.flushEvents();
			return result;
		} else {
			return false;
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean hasPending = (Boolean) result;
		if (!isCancelled() && null != activityRef
				&& null != activityRef.get()) {
			if (hasPending) {
				activityRef.get().showChoiceDialog();
			}
		}
	}
}
