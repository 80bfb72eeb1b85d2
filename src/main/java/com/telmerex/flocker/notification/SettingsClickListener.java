/*
 * Handles the enable-notifications dialog. The positive button opens the accessibility settings
 * below API 18 or the notification listener settings otherwise, and shows a toast if that activity
 * can't start. Every button dismisses the dialog.
 */
package com.telmerex.flocker.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.telmerex.lib.log.FileLogger;

final class SettingsClickListener implements DialogInterface.OnClickListener {

    /**
     * Used to start the settings activity and to host the failure toast.
     */
    final Activity activity;

    SettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            try {
                activity.startActivity(new Intent(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                Settings.ACTION_ACCESSIBILITY_SETTINGS :
                                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } catch (Exception e) {
                Toast.makeText(activity, "Failed to start the setting activity", Toast.LENGTH_SHORT).show();
                FileLogger.warn("FL.App", "Failed to start the setting activity: " + e);
            }
        }
        d.dismiss();
    }
}
