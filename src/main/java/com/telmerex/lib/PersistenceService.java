/*
 * Runs a short-lived started service that briefly enters the foreground with a cached
 * notification. The static fields are shared between the static setup methods and the running
 * service. startPersistence or createNotification must therefore set the intent before
 * onStartCommand builds the notification.
 */
package com.telmerex.lib;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public final class PersistenceService extends Service {
    private static final String TAG = LibConfig.logTagPrefix + "PersistingService";

    private static int notificationId;

    private static int notificationIcon;

    private static Intent serviceIntent;

    private static Notification notification;

    @SuppressWarnings("deprecation")
    private static Notification buildNotification(Context context) {
        // Built once and cached until a setup method clears it; below JELLY_BEAN_MR2 it carries
        // only the foreground flag, with no icon or text.
        if (notification == null) {
            notification = new Notification();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                notification.icon = notificationIcon;
                // setFlags changes the caller's intent itself and returns it.
                Intent intent = serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notification.setLatestEventInfo(
                        context.getApplicationContext(),
                        context.getString(R.string.notification_title),
                        context.getString(R.string.notification_tip),
                        PendingIntent.getActivity(context.getApplicationContext(), 0,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        return notification;
    }

    public static Notification createNotification(Context context, Intent intent) {
        notificationId = 2046;
        notificationIcon = R.drawable.notification_icon;
        serviceIntent = intent;
        notification = null;
        return buildNotification(context);
    }

    public static void startPersistence(Context context, Intent intent) {
        notificationId = 2046;
        notificationIcon = R.drawable.notification_icon;
        serviceIntent = intent;
        notification = null;
        // On older releases no service is started; only the static state is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            context.startService(new Intent(context, PersistenceService.class));
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The service enters the foreground and then leaves it at once, removing the
            // notification; failures of either call are ignored.
            startForeground(notificationId, buildNotification(this));
        } catch (Exception e) {
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
        return START_NOT_STICKY; // Don't restart service if killed
    }
}
