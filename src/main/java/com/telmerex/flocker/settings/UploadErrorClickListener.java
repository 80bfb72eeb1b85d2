/*
 * Acts on the upload prompt's choice. The positive button reports startup and uploads pending
 * events, with an UploadResultCallback that shows the outcome. The negative button reports startup
 * and flushes both pending events and statistics. Any other button stores the current time as
 * pref_upload_error_tip, which UploadCheckTask reads to wait more than two days before checking
 * again.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.sydenix.core.EventTracker;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.common.FlockerUtils;

final class UploadErrorClickListener implements DialogInterface.OnClickListener {
	final ScenesGridActivity activity;

	UploadErrorClickListener(ScenesGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				StatisticsReporter.reportStartup(activity);
				EventTracker.getInstance().upload(
						new UploadResultCallback(this));
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				StatisticsReporter.reportStartup(activity);
				EventTracker.getInstance().flushPending();
				StatisticsReporter.flushEvents();
			} else {
				FlockerUtils.getPrefs(activity).edit()
						.putLong("pref_upload_error_tip", System.currentTimeMillis())
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
