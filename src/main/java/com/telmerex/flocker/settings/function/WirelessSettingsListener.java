/*
 * Listener for the no-network prompt from DialogHelper.checkRequirements. The positive button
 * opens the system wireless settings screen; if it cannot start, a toast is shown through the
 * application context. The dialog is dismissed for every button.
 */
package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.R;
import com.telmerex.flocker.FLockerApp;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final Activity activity;

    WirelessSettingsListener(Activity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface v, int o) {
        if (o == DialogInterface.BUTTON_POSITIVE) {
            try {
                activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
            } catch (Exception e) {
                DialogHelper.showToastResource(FLockerApp.appContext, R.string.open_setting_toast);
            }
        }

        v.dismiss();
    }
}
