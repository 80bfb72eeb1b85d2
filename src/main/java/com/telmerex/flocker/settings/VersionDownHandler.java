/*
 * Updates download notifications for the version download service. Each message's arg1 is a
 * notification id, and its string form is the key into the shared downloads map. Code 1001 redraws
 * progress. Code 1002 replaces the progress notification with a finished one and removes the
 * entry. Code 1003 cancels the notification and removes the entry. After a removal, the service
 * stops itself once the map is empty. Unknown codes are ignored, and exceptions are logged.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.NotificationHelper;
import com.telmerex.lib.log.FileLogger;

final class VersionDownHandler extends Handler {
    final VersionDownService service;

    VersionDownHandler(VersionDownService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        DownloadNotificationInfo notificationInfo;
        try {
            switch (msg.what) {
                case 1001:
                    notificationInfo = VersionDownService.downloads.get(String.valueOf(msg.arg1));
                    if (notificationInfo != null) {
                        // Progress 42 gives the text 42% and a bar at 42 of 100; at 100 or more,
                        // both are left as they were but the notification is still re-posted.
                        if (notificationInfo.progress < 100) {
                            RemoteViews contentView = notificationInfo.notification.contentView;
                            String progressText = new StringBuilder().append(notificationInfo.progress)
                                    .append("%").toString();
                            contentView.setTextViewText(R.id.progress_text, progressText);
                            contentView.setProgressBar(R.id.download_progress, 100, notificationInfo.progress, false);
                        }
                        // notify with the same id replaces the existing notification in place.
                        service.notificationManager.notify(notificationInfo.notificationId,
                                notificationInfo.notification);
                    }
                    break;

                case 1002:
                    notificationInfo = VersionDownService.downloads.get(String.valueOf(msg.arg1));
                    if (notificationInfo != null) {
                        service.notificationManager.cancel(notificationInfo.notificationId);
                        Intent finishIntent = new Intent(service, VersionDownloadActivity.class);
                        finishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finishIntent.putExtra("action", 3);
                        // Posted under notificationId - 1, for example 7 for a download with id 8.
                        // finishIntent targets VersionDownloadActivity with action 3, and needs
                        // NEW_TASK because it starts from a service.
                        NotificationHelper.showNotification(service,
                                service.getString(R.string.version_up_new_version_download_finish),
                                service.getString(R.string.version_up_new_version_download_finish_2),
                                service.getString(R.string.version_up_new_version_download_finish),
                                finishIntent, notificationInfo.notificationId - 1);
                    }
                    // Removal and the empty-map check run even when no entry was found, so an
                    // unknown id can still stop an idle service.
                    VersionDownService.downloads.remove(String.valueOf(msg.arg1));
                    if (VersionDownService.downloads.size() == 0)
                        service.stopSelf();
                    break;

                case 1003:
                    notificationInfo = VersionDownService.downloads.get(String.valueOf(msg.arg1));
                    if (notificationInfo != null)
                        service.notificationManager.cancel(msg.arg1);
                    VersionDownService.downloads.remove(String.valueOf(msg.arg1));
                    if (VersionDownService.downloads.size() == 0)
                        service.stopSelf();
                    break;
            }
        } catch (Exception ex) {
            FileLogger.error(ex);
            ex.printStackTrace();
        }
    }
}
