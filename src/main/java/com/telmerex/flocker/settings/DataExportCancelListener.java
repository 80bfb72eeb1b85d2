/*
 * Cancels the export task with interrupt when its progress dialog is cancelled;
 * DataExportTask.onPreExecute attaches it.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class DataExportCancelListener implements DialogInterface.OnCancelListener {
	final DataExportTask task;
	
	DataExportCancelListener(DataExportTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
