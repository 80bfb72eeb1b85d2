/*
 * Loads the app item list off the main thread for an AppManagerScreenActivity that it holds only
 * through a weak reference. onPreExecute builds a cancelable prompt dialog whose cancel listener
 * is tied to this task. doInBackground asks the activity for its items, and onPostExecute
 * dismisses the dialog, refills the activity's appItems list and notifies its adapter. If the task
 * is cancelled while the dialog exists, the dialog is dismissed, and the activity is told that
 * loading ended and is then finished.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.res.Resources;

import com.telmerex.flocker.R;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.flocker.settings.function.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The asynchronous task to load application items.
 */
final class AppListLoadTask extends TaskExecutor {
	private CustomDialog progressDialog;
	/**
	 * The weak reference lets the activity be collected while the task still runs, so each
	 * callback reads it again.
	 */
	private final WeakReference<AppManagerScreenActivity> activityRef;

	public AppListLoadTask(AppManagerScreenActivity activity) {
		activityRef = new WeakReference<AppManagerScreenActivity>(activity);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return activityRef.get().loadAppItems();
	}

	@Override
	protected final void onCancelled() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			// Nulling the field makes this cleanup run only once, because a second onCancelled
			// call fails the outer check.
			progressDialog = null;
			if (null != activityRef && null != activityRef.get()) {
				activityRef.get().finishLoadData();
				activityRef.get().finish();
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		List copy = (List) result;
		if (null != activityRef && null != progressDialog) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
		if (null != activityRef.get().appItems) {
			// The list is refilled in place rather than replaced, so anything holding the appItems
			// reference sees the new contents.
			activityRef.get().appItems.clear();
			activityRef.get().appItems.addAll(copy);
			if (null != activityRef.get().adapter) {
				activityRef.get().adapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	protected final void onPreExecute() {
		// A failure while building the dialog is swallowed and leaves progressDialog null, and
		// then onCancelled does nothing.
		try {
			Resources res = activityRef.get().getResources();
			Activity activity = activityRef.get();
			res.getString(R.string.dlg_msg_load_data);
			progressDialog = DialogHelper.createPromptDialog(activity,
					res.getString(R.string.dlg_msg_load_apps), true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
		} catch (Exception e) {
		}
	}
}
