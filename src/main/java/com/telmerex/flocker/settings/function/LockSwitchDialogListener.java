/*
 * Handles the lock-switch guide dialog. The positive button marks the guide accepted and starts
 * the core service. Any other button stores false under the flag that showLockSwitchDialog reads,
 * so the guide is not offered again. The dialog is dismissed in both cases.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;

final class LockSwitchDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final SharedPreferences prefs;

    LockSwitchDialogListener(Activity a, SharedPreferences p) {
        this.activity = a;
        this.prefs = p;
    }

    @Override
    public final void onClick(DialogInterface d, int e) {
        if (e == DialogInterface.BUTTON_POSITIVE) {
            FlockerPreferences.markGuideAccepted(activity);
            CoreService.startCoreService(activity);
        } else {
            prefs.edit().putBoolean("prefs_lock_switch_dialog_open", false).commit();
        }

        d.dismiss();
    }
}
