/*
 * Watches the notification-apps preference Uri and reloads NotificationCenter's watched package
 * list when it changes. Below API 16 the one-argument callback rereads the setting at once and
 * refreshes only if the string differs from the stored one. On API 16 and later it forwards to the
 * Uri callback, which marks a change when the apps Uri fires and performs the reload on the next
 * callback for any other Uri.
 */
package com.telmerex.flocker.notification;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.log.FileLogger;

final class NotificationAppsObserver extends ContentObserver {

    /**
     * Set when a callback for appsUri arrives and consumed by the next callback carrying a
     * different Uri, or a null one.
     */
    private boolean pendingChange;

    NotificationAppsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onChange legacy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            onChange(selfChange, null);
        } else {
            String oldApps = NotificationCenter.appsSetting;
            NotificationCenter.appsSetting =
                    FlockerPreferences.getNotificationApps(FLockerApp.appContext);
            // Null and empty count as the same value: null to "" is not a change, while "a" to
            // "a,b" is.
            boolean changed = TextUtils.isEmpty(NotificationCenter.appsSetting)
                    ? !TextUtils.isEmpty(oldApps)
                    : !NotificationCenter.appsSetting.equals(oldApps);
            if (changed) {
                NotificationCenter.refreshNotificationApps();
            }
        }
    }

    // --- JellyBean callback
    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onChange - Uri: " + uri);

        // appsUri.equals(null) is false, so a callback forwarded with a null Uri goes to the else
        // branch and applies any pending change.
        if (NotificationCenter.appsUri.equals(uri)) {
            pendingChange = true;
        } else {
            if (pendingChange) {
                pendingChange = false;
                NotificationCenter.appsSetting =
                        FlockerPreferences.getNotificationApps(FLockerApp.appContext);
                NotificationCenter.refreshNotificationApps();
            }
        }
    }
}
