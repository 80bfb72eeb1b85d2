/*
 * Shows the ongoing notification for a version download and records each download's state in
 * UpdateTimer. Each start intent is wrapped in VersionDownCommandRunnable and posted to the
 * handler 100 ms later, and download events then arrive through the SceneDownloadProgressListener
 * methods. onDownloadReady builds the notification and stores its info in the static downloads map
 * under the notification id as a string. Progress, cancel and finish callbacks look the info up
 * there and post handler messages with what codes 1001 to 1004, carrying the notification id in
 * arg1.
 */
package com.telmerex.flocker.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.diydown.SceneDownloadProgressListener;
import com.brilezo.lock.prefs.UpdateTimer;

import java.util.HashMap;
import java.util.Map;

public class VersionDownService extends Service implements SceneDownloadProgressListener {

    private Handler handler = new VersionDownHandler(this);

    NotificationManager notificationManager;

    /**
     * Keyed by String.valueOf(notificationId) and replaced with an empty map in each onCreate, so
     * entries from an earlier service instance are dropped.
     */
    public static Map<String, DownloadNotificationInfo> downloads;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloads = new HashMap<String, DownloadNotificationInfo>();
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, as when the system restarts the service without one, stops the
            // service instead.
            if (null != intent) {
                VersionDownCommandRunnable run = new VersionDownCommandRunnable(this, intent);
                handler.postDelayed(run, 100);
            } else {
                this.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onStateChanged(int notificationId) {
        Log.d("jdoe", "onDownCancel");
        try {
            DownloadNotificationInfo info = downloads.get(String.valueOf(notificationId));
            if (null != info) {
                // 正在展示，取消
                Message completed = new Message();
                completed.what = 1003;
                completed.arg1 = notificationId;
                handler.sendMessage(completed);
                info.finished = true;
            }
            UpdateTimer updater = new UpdateTimer(VersionDownService.this);
            updater.setDownloadState(notificationId, 0);
            updater.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onProgress(int notificationId, int progress) {
        DownloadNotificationInfo info = downloads.get(String.valueOf(notificationId));
        if (null != info) {
            // Progress is stored on every call, so the value is current whenever an update message
            // is posted.
            info.progress = progress;
            if (!info.finished) {
                // Throttled to one 1001 message per second: if the last post was at time t, a call
                // at t+1000 ms sends nothing, while one at t+1001 ms sends and resets startTime.
                if (System.currentTimeMillis() - info.startTime > 1000) {
                    Message progressMessage = new Message();
                    progressMessage.what = 1001;
                    progressMessage.arg1 = notificationId;
                    handler.sendMessage(progressMessage);
                    info.startTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public final void onDownloadReady(int notificationId, String total) {
        try {
            // Tapping the notification reopens VersionDownloadActivity with action 2, the prompt
            // about stopping the download.
            Intent goDownManager = new Intent(this, VersionDownloadActivity.class);
            goDownManager.putExtra("action", 2);
            String title = getString(R.string.msg_update_download_notification_title);
            try {
                DownloadNotificationInfo info = new DownloadNotificationInfo(VersionDownService.this);
                // 设置任务栏中下载进程提示
                CharSequence contentTitle = title;
                // 设置自定义View：
                long when = System.currentTimeMillis();
                info.notification = new Notification(R.drawable.notify, contentTitle, when);
                info.notificationId = notificationId;
                // The ongoing flag keeps the user from clearing the notification while
                // downloading.
                info.notification.flags = Notification.FLAG_ONGOING_EVENT;

                RemoteViews view = new RemoteViews(getPackageName(), R.layout.down_loading_progress);
                view.setTextViewText(R.id.message_text, getString(R.string.app_name) + total);
                info.notification.contentView = view;
                // Request code 1 with FLAG_UPDATE_CURRENT makes every download notification share
                // one PendingIntent, whose extras are replaced each time.
                PendingIntent contentIntent = PendingIntent.getActivity(VersionDownService.this, 1, goDownManager,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                info.notification.contentIntent = contentIntent;
                notificationManager.notify(notificationId, info.notification);
                // Stored only after notify succeeds; if building the notification throws, the
                // state still becomes 2 below, but later callbacks find no entry to update.
                downloads.put("" + info.notificationId, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            UpdateTimer updater = new UpdateTimer(VersionDownService.this);
            updater.setDownloadState(notificationId, 2);
            updater.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDownloadFinished(int notificationId, boolean success) {
        Log.d("jdoe", "onDownEnd NotificationId " + notificationId + ",success " + success);
        try {
            UpdateTimer updater = new UpdateTimer(VersionDownService.this);
            // State 4 and message 1002 mean success; state 3 and message 1004 mean failure.
            updater.setDownloadState(notificationId, (success ? 4 : 3));
            updater.flush();
            Message completed = new Message();
            completed.what = success ? 1002 : 1004;
            completed.arg1 = notificationId;
            handler.sendMessage(completed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
