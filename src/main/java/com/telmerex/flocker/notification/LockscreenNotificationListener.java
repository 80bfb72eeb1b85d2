/*
 * Feeds posted notifications from a NotificationListenerService (API 18+) into NotificationCenter
 * and lets NotificationCenter cancel them. Binding initializes NotificationCenter and imports
 * notifications that are already active from watched packages. After that, the posted and removed
 * callbacks keep NotificationCenter.notifications in step and send the shared notification
 * broadcast when something changed. A static reference to the bound instance is set in onBind and
 * cleared in onUnbind, and dismissNotification uses it to cancel a system notification.
 */
package com.telmerex.flocker.notification;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.lib.log.FileLogger;

/**
 * This class is used purely for getting notifications.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class LockscreenNotificationListener extends NotificationListenerService {
    /**
     * Non-null only between onBind and onUnbind; dismissNotification does nothing while it is
     * null.
     */
    private static LockscreenNotificationListener instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        CoreService.startServiceIfNeeded(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        instance = this;

        if (AppFeatures.debugLog)
                FileLogger.debug("FL.Notification", "onBind " + intent);
        // Must come before the checks below, because initialize fills notificationApps from the
        // preference.
        NotificationCenter.initialize(this);
        // check if there are any active notifications
        if (NotificationCenter.notificationApps == null
                || NotificationCenter.notificationApps.size() <= 0) {
            return super.onBind(intent);
        }
        // Any exception while fetching or importing active notifications is logged, and binding
        // still proceeds.
        try {
            StatusBarNotification[] notifications = getActiveNotifications();
            if (notifications == null || notifications.length <= 0) {
                return super.onBind(intent);
            }
            // Imported notices are added without broadcasting, and a single broadcast is sent
            // after the loop if at least one was added.
            int notifiedCount = 0;
            for (StatusBarNotification n : notifications) {
                if (NotificationCenter.notificationApps.contains(n.getPackageName())) {
                    addNotification(n);
                    ++notifiedCount;
                }
            }
            if (notifiedCount > 0) {
                sendBroadcast(new Intent("com.brilezo.lock.chick.notification"));
            }
        } catch (Exception e) {
            FileLogger.warn("FL.Notification", "Failed to getActiveNotifications: " + e);
        }
        return super.onBind(intent);
    }

    /**
     * Passes the tag and id so that dismissNotification can later cancel this exact notification.
     * Broadcasting is left to callers.
     */
    private void addNotification(StatusBarNotification evt) {
        NotificationCenter.addNotification(this, evt.getPackageName(), evt.getNotification(), false,
                evt.getTag(), evt.getId());
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification evt) {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onNotificationPosted: " + evt);
        if (NotificationCenter.notificationApps == null) {
            return;
        }
        String packageName = evt.getPackageName();
        if (NotificationCenter.notificationApps.contains(packageName)) {
            addNotification(evt);
            sendBroadcast(new Intent("com.brilezo.lock.chick.notification"));
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification evt) {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onNotificationRemoved: " + evt);
        // notifications stays null until the watched list has been non-empty at least once.
        if (NotificationCenter.notifications == null) {
            return;
        }

        String packageName = evt.getPackageName();
        // The map is keyed by package, so removing any one notification of a package drops that
        // package's single stored notice. The broadcast goes out only if an entry was actually
        // removed.
        if (NotificationCenter.notifications.remove(packageName) != null) {
            sendBroadcast(new Intent("com.brilezo.lock.chick.notification"));
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        instance = null;
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onUnbind");
        NotificationCenter.cleanup(this);
        return super.onUnbind(intent);
    }

    /**
     * Reads the colon-separated flattened component list from secure settings. Returns true if any
     * entry's package equals the hardcoded package, whichever class it names.
     */
    static boolean isListenerEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            if (AppFeatures.debugLog) {
                Log.d("FL.Notification", "Running notification listeners:");
            }
            final String[] names = flat.split(":");
            for (String name : names) {
                ComponentName cn = ComponentName.unflattenFromString(name);
                if (AppFeatures.debugLog) {
                    Log.d("FL.Notification", "\t" + cn);
                }
                // cn is null for entries without a '/' separator, and those entries are skipped.
                if (cn != null && cn.getPackageName().equals("com.brilezo.lock")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The tag and id come from the PendingNotice fields that addNotification filled.
     */
    static void dismissNotification(String pkg, String tag, int id) {
        if (instance != null) {
            instance.cancelNotification(pkg, tag, id);
        }
    }
}
