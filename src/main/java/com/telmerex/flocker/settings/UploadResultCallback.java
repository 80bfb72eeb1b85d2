/*
 * Shows the outcome of the upload started by UploadErrorClickListener, using that listener's
 * activity. Status 4 shows the act_settings_upload_nothing toast. Every other status shows the
 * act_settings_upload_fail text followed by the status number, and events are flushed in both
 * cases.
 */
package com.telmerex.flocker.settings;

import com.sydenix.core.SendCallback;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

final class UploadResultCallback implements SendCallback {
	final UploadErrorClickListener listener;

	UploadResultCallback(UploadErrorClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onResult(int status) {
		if (status == 4) {
			DialogHelper.showToastResource(listener.activity, R.string.act_settings_upload_nothing);
		} else {
			DialogHelper.showToast(listener.activity, listener.activity.getString(R.string.act_settings_upload_fail)
					+ status);
		}
		StatisticsReporter.flushEvents();
	}
}
