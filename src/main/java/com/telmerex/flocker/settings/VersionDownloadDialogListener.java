/*
 * Handles the update prompt's buttons according to the activity's downloadState. A button other
 * than positive records the current time in UpdateTimer and closes. The positive button installs
 * the APK when the state is 4; otherwise it reports a download already running, reports no
 * network, or starts VersionDownService with the notification id and a Start action, and then
 * closes.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.prefs.UpdateTimer;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.util.AppUtils;

final class VersionDownloadDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity activity;

    VersionDownloadDialogListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        boolean alreadyDownloading = true;
        dialog.dismiss();
        // Any button other than positive stores the current time in UpdateTimer and closes.
        if (button != DialogInterface.BUTTON_POSITIVE) {
            UpdateTimer timer = new UpdateTimer(this.activity);
            timer.setTimestamp(System.currentTimeMillis());
            timer.flush();
            this.activity.finish();
        } else if (4 == this.activity.downloadState) {
            this.activity.installApk();
        } else {
            // A download counts as running only when the state is 2 and the service's downloads
            // map has an entry under the notification id as a string, so id 7 looks up "7".
            if (2 != this.activity.downloadState || VersionDownService.downloads == null || VersionDownService.downloads.get(String.valueOf(this.activity.notificationId)) == null) {
                alreadyDownloading = false;
            }
            if (alreadyDownloading) {
                DialogHelper.showToastResource(this.activity, R.string.loading);
            } else if (!AppUtils.isNetworkAvailable(this.activity)) {
                DialogHelper.showToastResource(this.activity, R.string.notconn);
            } else {
                Intent intent = new Intent(this.activity, VersionDownService.class);
                intent.putExtra("NotificationId", this.activity.notificationId);
                intent.putExtra("Action", "Start");
                this.activity.startService(intent);
                DialogHelper.showToastResource(this.activity, R.string.beginload);
            }
            // The activity finishes after each of these three outcomes, while the install branch
            // leaves it open.
            this.activity.finish();
        }
    }
}
