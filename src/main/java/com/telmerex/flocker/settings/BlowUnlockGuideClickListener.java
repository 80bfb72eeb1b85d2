/*
 * Handles the buttons of the guide dialog shown by LockScreenDialogActivity: the positive button
 * opens the guide page, any other button turns the guide off, and the activity closes either way.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.PackageUtils;

final class BlowUnlockGuideClickListener implements DialogInterface.OnClickListener {
    final LockScreenDialogActivity activity;

    BlowUnlockGuideClickListener(LockScreenDialogActivity lockScreenDialogActivity) {
        activity = lockScreenDialogActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = "http://guide.example/blow_unlock";
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                PackageUtils.openUrl(activity, url);
            } catch (Exception e) {
                // Any exception from opening the page becomes a toast, so the dialog still closes
                // and the activity still finishes.
                DialogHelper.showToastResource(activity, R.string.no_browser_hint);
            }
        } else {
            // MODE_MULTI_PROCESS lets other processes reload this prefs file, and commit writes
            // the flag synchronously before finish runs.
            FLockerApp.appContext
                    .getSharedPreferences("lockscreen_shared_prefs",
                            Context.MODE_MULTI_PROCESS).edit()
                    .putBoolean("prefs_show_blow_unlock_guide", false).commit();
        }
        activity.finish();
    }
}
