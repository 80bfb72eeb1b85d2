/*
 * The positive button opens the system wireless settings screen from the given activity through
 * the android.settings.WIRELESS_SETTINGS action, and every button then dismisses the dialog and
 * finishes the host VersionDownloadActivity.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final VersionDownloadActivity hostActivity;

    WirelessSettingsListener(VersionDownloadActivity hostActivity, Activity activity) {
        this.hostActivity = hostActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            intent.setAction("android.settings.WIRELESS_SETTINGS");
            this.activity.startActivity(intent);
        }
        dialog.dismiss();
        this.hostActivity.finish();
    }
}
