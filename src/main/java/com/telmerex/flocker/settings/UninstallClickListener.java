/*
 * Handles the uninstall prompt of OneKeyCheckActivity: the positive button opens UnInstallActivity
 * in an external package, and every button dismisses the dialog and finishes the activity.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.telmerex.lib.log.FileLogger;

final class UninstallClickListener implements
        DialogInterface.OnClickListener {

    final OneKeyCheckActivity activity;

    UninstallClickListener(final OneKeyCheckActivity oneKeyCheckActivity) {
        activity = oneKeyCheckActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                ComponentName compname = new ComponentName("com.brilezo.dockonelock",
                        "com.brilezo.dockonelock.UnInstallActivity");
                Intent intent = new Intent("android.intent.action.MAIN");
                // CLEAR_TASK only works with NEW_TASK; together they open the screen in a fresh
                // task. If the package is missing, startActivity throws, and the error is logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(compname);
                activity.startActivity(intent);
            } catch (Exception exception) {
                FileLogger.error("FL.App", "fail to open com.brilezo.dockonelock.UnInstallActivity", exception);
            }
        }
        dialog.dismiss();
        activity.finish();
    }
}
