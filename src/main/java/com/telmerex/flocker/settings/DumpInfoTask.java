/*
 * Writes a diagnostic dump to a log file under shared storage on a background thread, then reports
 * the outcome in a toast. The constructor picks the file name from the dump type: 1 for logcat, 2
 * for battery stats and 3 for the last ANR. doInBackground runs the matching shell command,
 * redirected into that file. onPreExecute creates the progress dialog, and onPostExecute closes
 * it. The activity is held weakly, so one that has gone away gives a failure or no toast.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.R;
import com.telmerex.lib.app.CustomDialog;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.ShellUtils;
import com.telmerex.flocker.settings.function.DialogHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DumpInfoTask extends TaskExecutor {


    private final int dumpType;
    private final WeakReference<Activity> activityRef;
    /**
     * This stays null for an unknown type, and doInBackground then returns false for that type.
     */
    private String dumpPath;

    private CustomDialog progressDialog;

    public DumpInfoTask(Activity activity, int type) {
        dumpType = type;
        activityRef = new WeakReference<Activity>(activity);

        // Names look like ".../Log/logcat-<yyyyMMddHH>.log". Two dumps of the same type within one
        // hour share a name, and the ">" redirection overwrites the earlier file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH");
        String fileFormat = GlobalParam.getStoragePath() + "/DockLock_Full/Log/%1$s-"
                + dateFormat.format(Calendar.getInstance().getTime()) + ".log";

        switch (dumpType) {
            case 1:
                dumpPath = String.format(fileFormat, "logcat");
                break;
            case 2:
                dumpPath = String.format(fileFormat, "batterystats");
                break;
            case 3:
                dumpPath = String.format(fileFormat, "lastanr");
                break;
            default:
                break;
        }

    }

    @Override
    protected final Object doInBackground(Object... params) {

        Boolean success = true;

        switch (dumpType) {
            case 2:
                // Success depends only on the shell exit code.
                if (ShellUtils.execute("dumpsys batterystats > " + dumpPath).exitCode != 0) {
                    success = false;
                }
                break;
            case 1:
                Activity activity = activityRef.get();
                if (activity == null) {
                    success = false;
                    break;
                }
                // When READ_LOGS is not granted for the package named here, true is passed as the
                // second argument to execute.
                boolean hasPermission = activity.getPackageManager().checkPermission(
                        "android.permission.READ_LOGS", "com.brilezo.lock") == PackageManager.PERMISSION_GRANTED;

                if (ShellUtils.execute("logcat -v threadtime -d *:V -b main -b system > " + dumpPath,
                        !hasPermission).exitCode != 0) {
                    success = false;
                }
                break;

            case 3:
                // The ANR directory is zipped beside the log, with ".log" replaced by ".zip". The
                // zip's result is not checked; only the dumpsys exit code decides success.
                FileUtils.compressDirectory("/data/anr", FileUtils.removeExtension(dumpPath) + ".zip");

                if (ShellUtils.execute("dumpsys window lastanr > " + dumpPath).exitCode != 0) {
                    success = false;
                }
                break;

            default:
                success = false;
                break;
        }

        return success;
    }
    @Override
    protected final void onCancelled() {
        // Only the reference is cleared. The dialog itself is not dismissed here.
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {

        Boolean success = (Boolean) result;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Activity activity = activityRef.get();
        // No toast is shown once the activity has gone.
        if (activity != null) {
            Toast.makeText(
                    activity, success ? "Dump saved in " + dumpPath
                            : "Failed to dump the info required",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void onPreExecute() {
        // Any failure here, such as the activity already being gone, is swallowed and leaves
        // progressDialog null. onPostExecute checks for that before dismissing.
        try {
            Resources res = activityRef.get().getResources();

        	Activity activity = activityRef.get();

            res.getString(R.string.process_loading);

            progressDialog = DialogHelper.createPromptDialog(
            		activity,
            		res.getString(R.string.process_wait),
            		true);

            // Cancelling the dialog cancels this task through DumpCancelListener.
            progressDialog.setOnCancelListener(new DumpCancelListener(this));
        } catch (Exception e) {
        }
    }

}
