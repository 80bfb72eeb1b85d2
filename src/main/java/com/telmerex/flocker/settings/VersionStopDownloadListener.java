/*
 * Confirms stopping an update download: the positive button sends VersionDownService a Stop action
 * for the activity's notification id, using the same extras as a start request, and every button
 * dismisses the dialog and finishes the activity.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

final class VersionStopDownloadListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity activity;

    VersionStopDownloadListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(this.activity, VersionDownService.class);
            intent.putExtra("NotificationId", this.activity.notificationId);
            intent.putExtra("Action", "Stop");
            this.activity.startService(intent);
        }
        this.activity.finish();
    }
}
