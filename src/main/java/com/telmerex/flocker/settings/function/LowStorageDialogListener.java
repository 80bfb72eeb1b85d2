package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.DialogInterface;

import com.telmerex.flocker.common.FlockerUtils;

/**
 * Answers the low-storage dialog of checkRequirements: the positive button turns the low-storage
 * protection ("prefs_closetnet_enabled") off, so network work may run again; other buttons only
 * dismiss.
 */
final class LowStorageDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    LowStorageDialogListener(Activity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface v, int o) {
        try {
            if (o == DialogInterface.BUTTON_POSITIVE) {
                FlockerUtils.getPrefs(activity).edit().putBoolean("prefs_closetnet_enabled", false).commit();
            }

            v.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
