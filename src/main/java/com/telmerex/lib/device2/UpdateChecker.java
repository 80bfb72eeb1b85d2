package com.telmerex.lib.device2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.WindowManager;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.R;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

/**
 * Checks at start-up whether the package was updated since the last check; after an update it
 * asks the user, in a dialog over the screen, to answer the survey at the given address.
 */
public final class UpdateChecker {
    private static final String TAG = LibConfig.logTagPrefix + "UpdateChecker";
    private static final String PREFS = "update_checker";

    private static AlertDialog dialog;

    private final Context context;
    private final String packageName;
    private final String checkerName;
    private final String surveyUrl;

    /**
     * @param packageName the package whose updates are checked
     * @param checkerName name of the component that checks, for the log
     * @param surveyUrl the page the dialog opens
     */
    public UpdateChecker(Context context, String packageName, String checkerName, String surveyUrl) {
        this.context = context;
        this.packageName = packageName;
        this.checkerName = checkerName;
        this.surveyUrl = surveyUrl == null ? null : surveyUrl.trim();
    }

    /** Records the installed version and shows the survey dialog when it is newer than the last one. */
    public void start() {
        PackageInfo info = PackageUtils.getPackageInfo(context, packageName);
        if (info == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int last = prefs.getInt(packageName, 0);
        prefs.edit().putInt(packageName, info.versionCode).apply();
        if (last != 0 && last < info.versionCode) {
            FileLogger.info(TAG, checkerName + ": " + packageName + " updated from " + last + " to " + info.versionCode);
            show();
        }
    }

    private void show() {
        dismissDialog(context);
        AlertDialog d = new AlertDialog.Builder(context)
                .setTitle(R.string.update_checker_title)
                .setMessage(R.string.update_checker_message)
                .setPositiveButton(R.string.update_checker_survey, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        PackageUtils.openUrl(context, surveyUrl);
                    }
                })
                .setNegativeButton(R.string.update_checker_later, null)
                .create();
        if (d.getWindow() != null) {
            d.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        try {
            d.show();
            dialog = d;
        } catch (RuntimeException e) {
            FileLogger.warn(TAG, "Cannot show the survey dialog", e);
        }
    }

    /** Closes the survey dialog, if it shows. */
    public static void dismissDialog(Context context) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // the window is already gone
            }
            dialog = null;
        }
    }
}
