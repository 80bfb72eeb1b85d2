package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brilezo.lock.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.log.PackageUtils;

final class InstallSdDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final SharedPreferences prefs;

    InstallSdDialogListener(Activity a, SharedPreferences p) {
        this.activity = a;
        this.prefs = p;
    }

    @Override
    public final void onClick(DialogInterface v, int p) {
        // The dialog is dismissed before any action, whichever button was pressed.
        v.dismiss();
        // Even when the details screen cannot open and a toast is shown instead, the guide is
        // still marked accepted. The broadcast is still sent, limited to package
        // "com.brilezo.lock".
        if (p == DialogInterface.BUTTON_POSITIVE) {
            try {
                PackageUtils.openAppDetails(activity, activity.getPackageName());
            } catch (ActivityNotFoundException e) {
                DialogHelper.showToastResource(activity, R.string.open_setting_toast);
            }
            FlockerPreferences.markGuideAccepted(activity);
            activity.sendBroadcast(new Intent("com.brilezo.main.activity.start").setPackage("com.brilezo.lock"));
        } else {
            prefs.edit().putBoolean("prefs_install_sd_dialog_open", false).commit();
        }
    }
}
