/*
 * Exports stored events and location records to two hour-stamped log files in the background. A
 * cancelable wait dialog is shown first, and a toast with the location record count is shown
 * afterwards. The activity is held weakly, so the toast is skipped once the activity is gone.
 * Cancelling the dialog calls cancel(true) through DataExportCancelListener, and onCancelled then
 * dismisses the dialog.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.EventStore;
import com.telmerex.flocker.common.data.LocationLog;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DataExportTask extends TaskExecutor {
    private CustomDialog dialog;
    private final WeakReference<Activity> activityRef;
    private final String userDataFilePath;
    private final String eventDataFilePath;

    public DataExportTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // Names are stamped to the hour (yyyyMMddHH) when the task is built, so two exports
        // started in the same hour reuse the same file names.
        userDataFilePath = GlobalParam.getStoragePath() + "/DockLock_Full/Log/locdata-"
                + new SimpleDateFormat("yyyyMMddHH").format(Calendar.getInstance().getTime()) + ".log";
        eventDataFilePath = GlobalParam.getStoragePath() + "/DockLock_Full/Log/eventdata-"
                + new SimpleDateFormat("yyyyMMddHH").format(Calendar.getInstance().getTime()) + ".log";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The event export result is discarded; only the location export count decides the toast.
        EventStore.exportEvents(activityRef.get(), eventDataFilePath);
        return LocationLog.exportLocations(activityRef.get(), userDataFilePath);
    }

    @Override
    protected final void onCancelled() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer isSuccess = (Integer) result;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        Activity activity = activityRef.get();
        if (activity != null) {
            String text = "Failed to export user data";
            // A count of 0 gives "No data to export", a positive count such as 5 gives "exported 5
            // data to" plus the location file path, and a negative count keeps the failure text.
            int count = isSuccess.intValue();
            if (count == 0) {
                text = "No data to export";
            } else if (count > 0) {
                text = String.format("exported %1$s data to %2$s", isSuccess, userDataFilePath);
            }
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void onPreExecute() {
        try {
            // Any failure while building the dialog is swallowed, leaving dialog null so the later
            // dismiss checks skip it.
            Resources resources = activityRef.get().getResources();
            resources.getString(R.string.process_loading);
            dialog = DialogHelper.createPromptDialog(activityRef.get(),
                    resources.getString(R.string.process_wait), true);
            dialog.setOnCancelListener(new DataExportCancelListener(this));
        } catch (Exception ignored) {

        }
    }

}
