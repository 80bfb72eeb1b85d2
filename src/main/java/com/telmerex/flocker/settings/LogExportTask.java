/*
 * Dumps the device log buffer to an hour-stamped file in the background and reports the outcome in
 * a toast. exportLogcat first checks READ_LOGS for this package. If the permission is missing on
 * API 16 or later, it runs pm grant through su. It then feeds a logcat dump command, redirected to
 * the file, into a sh process. A cancelable wait dialog is shown before the work, and the activity
 * is held weakly so the toast is skipped once it is gone.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;

import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class LogExportTask extends TaskExecutor {
    private CustomDialog dialog;
    private final WeakReference<Activity> activityRef;
    private final String logFilePath;

    public LogExportTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // The hour stamp comes from construction time, so exports started within the same hour
        // share a file name.
        logFilePath = GlobalParam.getStoragePath() + "/DockLock_Full/Log/logcat-"
                + new SimpleDateFormat("yyyyMMddHH").format(Calendar.getInstance().getTime()) + ".log";
    }

    private Boolean exportLogcat() {
        String packageName = activityRef.get().getPackageName();
        PackageManager pm = activityRef.get().getPackageManager();
        // checkPermission returns 0 (PERMISSION_GRANTED) when the permission is held; any other
        // value starts the grant attempt.
        if (pm.checkPermission("android.permission.READ_LOGS", packageName) != 0) {
            // The third slot is filled with the grant command only once the API level check
            // passes.
            String[] arsg = {"su", "-c", null};
            FileLogger.debug("FL.App", "We do not have the READ_LOGS permission!");
            // On API 16 and later try to grant READ_LOGS through su
            if (Build.VERSION.SDK_INT >= 16) {
                FileLogger.debug("FL.App", "Working around JellyBeans 'feature'...");
                try {
                    arsg[2] = String.format("pm grant %s android.permission.READ_LOGS", packageName);
                    Process process = Runtime.getRuntime().exec(arsg);
                    // waitFor blocks until su exits, and destroy then releases the process.
                    int exitval = process.waitFor();
                    process.destroy();
                    FileLogger.debug("FL.App", "exec returned: " + exitval);
                    // A non-zero exit code ends the export with false before logcat runs.
                    if (exitval != 0) {
                        FileLogger.error("FL.App", "Failed to become root!");
                        return false;
                    }
                } catch (Exception e) {
                    FileLogger.error("FL.App", "exec() failed: " + e.getMessage());
                    return false;
                }
            }
        } else {
            FileLogger.debug("FL.App", "We have the READ_LOGS permission already!");
        }

        // Reached when the permission was already held, when the grant succeeded, or below API 16,
        // where no grant is attempted.
        Boolean result = true;
        Process logcat = null;
        try {
            logcat = Runtime.getRuntime().exec("sh");
            DataOutputStream os = new DataOutputStream(logcat.getOutputStream());
            // -d dumps the buffer and returns instead of streaming, -v time adds timestamps, and
            // *:V takes every tag at verbose level; the shell redirect writes the file.
            os.writeBytes("logcat -v time -d *:V > " + logFilePath + "\n");
            // exit ends the shell after the dump, so the waitFor below can return.
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // The shell's exit code is not read, so result stays true whenever no exception is
            // thrown.
            logcat.waitFor();
        } catch (Exception e) {
            result = false;
        } finally {
            // Runs on every path, including a failed exec where logcat may still be null.
            if (logcat != null)
                logcat.destroy();
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return exportLogcat();
    }

    @Override
    protected final void onCancelled() {
        if (dialog != null)
            dialog = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The Boolean from doInBackground picks the toast; on success the toast names the file
        // path.
        Boolean isSuccess = (Boolean) result;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        Activity activity = activityRef.get();
        if (activity != null) {
            String text = null;
            if (isSuccess) {
                text = "Log exported to " + logFilePath;
            } else {
                text = "Failed to export log";
            }
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void onPreExecute() {
        // Failures while building the dialog are ignored, leaving it null so the dismiss check in
        // onPostExecute skips it.
        try {
            Resources resources = activityRef.get().getResources();
            resources.getString(R.string.process_loading);
            dialog = DialogHelper.createPromptDialog(activityRef.get(),
                    resources.getString(R.string.process_wait), true);
            dialog.setOnCancelListener(new LogExportCancelListener(this));
        } catch (Exception ignored) {

        }
    }
}
