/*
 * Ends the download screen after a version download. It closes the progress dialog. On success, it
 * records progress 100 in UpdateTimer and shows the result. On failure, it shows a failure toast
 * and finishes the activity.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.brilezo.lock.prefs.UpdateTimer;

final class VersionDownloadFinishRunnable implements Runnable {
	final VersionDownloadActivity activity;
    final boolean success;
	
	VersionDownloadFinishRunnable(VersionDownloadActivity activity, boolean success) {
		this.activity = activity;
		this.success = success;
	}
	
    @Override
	public final void run() {
		try {
			VersionDownloadActivity.dismissProgressDialog(activity);
			if (success) {
	    		UpdateTimer updateTimer = new UpdateTimer(FLockerApp.appContext);
				updateTimer.setProgress(100);
				updateTimer.flush();
				activity.showDownloadResult();
			} else {
				DialogHelper.showToastResource(activity,
						R.string.version_up_new_version_download_failed);
				activity.finish();
			}
		} catch (Exception e) {
			// Exceptions are printed and ignored, leaving the activity as it is.
			e.printStackTrace();
		}
	}
}
