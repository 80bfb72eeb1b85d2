/*
 * Drives the download-progress notification under one fixed id. showProgress posts an ongoing
 * notification and starts a ProgressPoller thread. update clears running, stores a final title and
 * content, and sends message 9875622 to ProgressNotifyHandler. notifyCompleted replaces the
 * ongoing notification with a dismissable one built from those fields, and stop tears everything
 * down. The running flag is shared with the poller thread, which calls back through stopPolling
 * and onPollingFinished.
 */
package com.brilezo.lock.sync;

import static com.telmerex.flocker.FLockerApp.appContext;
import static com.telmerex.flocker.common.FlockerUtils.getStringSafe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.DownloadStats;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.NotificationActionActivity;

@SuppressWarnings("deprecation")
public final class ProgressNotifier {
    long startTime;
    Notification notification;
    String title, content;
    boolean running = false;
    NotificationManager manager;
    /**
     * Bound to the Looper of the thread that constructs this object, so that thread must have one.
     */
    Handler handler = new ProgressNotifyHandler(this);
    Thread worker;

    public ProgressNotifier() {
        // Cancels any notification left under this id from an earlier run. If the application
        // context is not set, the manager is null, and later notify calls throw inside their try
        // blocks.
        manager = NotificationHelper.getManager();
        if (null != manager) {
            manager.cancel(201020129);
        }
    }

    // replaces the progress notification with the final title and content
    void notifyCompleted() {
        try {
            long when = System.currentTimeMillis();
            // Reuses the progress id, so this notification replaces the ongoing one. title and
            // content are the values last stored by update.
            notification = new Notification(R.drawable.ic_launcher_download_progress, title, when);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (FlockerPreferences.isDeepNightEnabled(appContext) || !GlobalParam.isWallpaperSet) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.notification_layout);
            rv.setTextViewText(R.id.notification_title, title);
            rv.setTextViewText(R.id.notification_content, content);
            rv.setImageViewResource(R.id.imageView1, R.drawable.ic_launcher_download_progress);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                rv.setTextColor(R.id.notification_title, Color.BLACK);
                rv.setTextColor(R.id.notification_content, Color.BLACK);
            }
            notification.contentView = rv;
            Intent intent = new Intent();
            // A tap clears the notice because FLAG_AUTO_CANCEL is set.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            manager.notify(201020129, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showProgress() {
        // Set before the notification is built, so the poller sees it true even if building fails;
        // the thread is started in either case.
        running = true;
        try {
            String tickerText = getStringSafe(appContext, R.string.new_version_app);
            long when = System.currentTimeMillis();
            notification = new Notification(R.drawable.ic_launcher_download_progress, tickerText, when);
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            RemoteViews rv = new RemoteViews(appContext.getPackageName(),
                    R.layout.progress_notification_layout);
            rv.setImageViewResource(R.id.progress_notification_logo, R.drawable.ic_launcher_download_progress);
            String title = getStringSafe(appContext, R.string.title_update);
            UpdateDownloader.getInstance();
            DownloadStats stats = new DownloadStats(appContext);
            String buildVer = stats.getVersionName();
            stats.flush();
            // The heading is the update title, then " V ", then the version name stored in
            // DownloadStats.
            rv.setTextViewText(R.id.progress_notification_title, title + " V " + buildVer);
            notification.contentView = rv;
            // A tap opens NotificationActionActivity with the extra "action" set to 0.
            Intent intent = new Intent(appContext, NotificationActionActivity.class);
            intent.putExtra("action", 0);
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            manager.notify(201020129, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        worker = new ProgressPoller(this);
        worker.start();
    }

    /**
     * Ends the polling; the poller leaves its loop at its next pass.
     */
    void stopPolling() {
        running = false;
    }

    /**
     * Called by the poller when it has left its loop.
     */
    void onPollingFinished() {
        worker = null;
    }

    public final void update(String title, String content) {
        try {
            // Clearing running also ends the poller's loop, just as stopPolling does.
            running = false;
            this.title = title;
            this.content = content;
            handler.sendEmptyMessage(9875622);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        startTime = 0;
        notification = null;
        running = false;
        try {
            if (null != worker) {
                // Waits at most 100 ms for the poller and drops the reference afterwards even if
                // it is still running. An interrupt ends the wait silently.
                worker.join(100);
            }
        } catch (InterruptedException e) {
        }
        worker = null;
        if (null != manager) {
            manager.cancel(201020129);
        }
        // After stop the manager is gone, so any later notify call throws inside its try block and
        // is only printed.
        manager = null;
    }
}
