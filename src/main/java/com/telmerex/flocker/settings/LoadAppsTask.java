/*
 * Loads the app list for LauncherAppSettingActivity off the main thread behind a cancellable
 * progress dialog. onPreExecute builds the dialog and wires LoadAppsCancelListener to it,
 * doInBackground asks the activity for its apps, and onPostExecute refills the activity's list and
 * refreshes its adapter, dot indicator and count text. Cancelling releases the activity's apps and
 * finishes it.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.res.Resources;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;

import java.lang.ref.WeakReference;
import java.util.List;

final class LoadAppsTask extends TaskExecutor {
    /**
     * Weak so the task does not keep a closed activity alive; every hook has to cope with get()
     * returning null.
     */
    private final WeakReference<LauncherAppSettingActivity> activityRef;
    private CustomDialog progressDialog;

    public LoadAppsTask(LauncherAppSettingActivity launcherAppSettingActivity) {
        activityRef = new WeakReference<LauncherAppSettingActivity>(launcherAppSettingActivity);
    }

    private List loadApps() {
        List apps = null;
        try {
            // A collected activity makes get() null and throws here; the exception is logged and
            // null is returned, which onPostExecute treats as nothing to show.
            apps = activityRef.get().loadApps();
        } catch (Exception e) {
            FileLogger.error("FL.App",
                    "failed to load apps", e);
        }
        return apps;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return loadApps();
    }

    @Override
    protected final void onCancelled() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().releaseApps();
            activityRef.get().finish();
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected final void onPostExecute(Object o) {
        List apps = (List) o;
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (!isCancelled() && activityRef != null && activityRef.get() != null) {
            try {
                LauncherAppSettingActivity activity = activityRef.get();
                // The activity's list object is cleared and refilled rather than replaced, then
                // the adapter is notified and the indicator reset to one dot per adapter item,
                // starting at index 0.
                if (activity.apps != null && apps != null) {
                    activity.apps.clear();
                    activity.apps.addAll(apps);
                    activity.adapter.notifyDataSetChanged();
                    activity.scrollIndicator.setDotCount(activity.adapter.getCount());
                    activity.scrollIndicator.setCurrentIndex(0);
                    activity.updateCountText();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        try {
            Resources res = activityRef.get().getResources();
            Activity activity = activityRef.get();
            res.getString(R.string.dlg_wait);
            progressDialog = DialogHelper.createPromptDialog(activity, res.getString(R.string.process_wait), true);
            // Failures here are swallowed, leaving progressDialog null; the later hooks check for
            // null before using it.
            progressDialog.setOnCancelListener(new LoadAppsCancelListener(this));
        } catch (Exception e) {
        }
    }
}
