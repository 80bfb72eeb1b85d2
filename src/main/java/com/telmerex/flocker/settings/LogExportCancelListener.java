/*
 * Cancels the log export task with interrupt when its progress dialog is cancelled;
 * LogExportTask.onPreExecute attaches it.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class LogExportCancelListener implements DialogInterface.OnCancelListener {
	final LogExportTask task;
	
	LogExportCancelListener(LogExportTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
