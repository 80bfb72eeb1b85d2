/*
 * Holds the static notification state shared by both listener services: the watched package list
 * parsed from a comma-separated preference, one PendingNotice per package, and cached app labels.
 * initialize must run before addNotification, because it builds the list and maps that
 * addNotification relies on and registers the observer that reloads them. cleanup unregisters that
 * observer and empties everything. A notice's title comes from the ticker text, otherwise from the
 * title or text extras depending on API level, otherwise from the app label.
 */
package com.telmerex.flocker.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.recent.PendingNotice;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class NotificationCenter {
    /**
     * Content Uri of the apps preference; the observer compares callback Uris against it.
     */
    static Uri appsUri;
    /**
     * Raw comma-separated package list last read from preferences.
     */
    static String appsSetting;
    /**
     * Null until a non-empty setting is parsed; after that it is reused and cleared in place.
     */
    static List<String> notificationApps;
    /**
     * Keyed by package, so a newer notice replaces the earlier one from the same package. The
     * values are PendingNotice objects.
     */
    static HashMap<String, Object> notifications;
    /**
     * Package-to-label cache, created and cleared together with notifications.
     */
    static HashMap<String, String> appLabels;
    private static ContentObserver observer;
    private static Handler handler;

    /**
     * Reflective handle to Notification's extras field, looked up once and used only on API 18.
     */
    private static Field extrasField;

    public static void initialize(Context context) {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "init");
        appsUri = FlockerPreferences.getUri(context ,"prefs_notification_apps");
        handler = new Handler();

        // Created once, so repeated initialize calls reuse the same observer together with the
        // Handler it was built with.
        if (observer == null) {
            observer = new NotificationAppsObserver(handler);
        }
        appsSetting = FlockerPreferences.getNotificationApps(FLockerApp.appContext);
        refreshNotificationApps();
        // Registered only after the first synchronous load, and only for this exact Uri, since
        // notifyForDescendants is false.
        context.getContentResolver().registerContentObserver(appsUri, false, observer);
    }

    public static void showEnableDialog(Activity activity){
        DialogHelper.createButtonDialog(activity, activity.getString(R.string.features_notification),
                activity.getString(R.string.notification_setting_message),
                activity.getString(R.string.git_authority), activity.getString(R.string.action_cancel),
                null, new SettingsClickListener(activity),-1);

    }

    /**
     * tag and iconRes are stored in the notice's packageName and iconRes fields.
     * removeNotification reads them back as the tag and id to cancel.
     */
    static void addNotification(Context context, String pkg, Notification evt, boolean sendBroadcast,
                                String tag, int iconRes) {
        PendingNotice pendingNotice = new PendingNotice();
        // Each package's label is looked up once and then served from the cache.
        String appName = appLabels.get(pkg);
        if (appName == null) {
            // TODO: what if the app is updated and has its label changed?
            appName = PackageUtils.getAppLabel(context, pkg, null);
            appLabels.put(pkg, appName);
        }
        String title = null;
        // Worked example: on API 19 with no ticker text, an empty android.title and an
        // android.text of "hi", the title becomes "hi".
        if (!TextUtils.isEmpty(evt.tickerText)) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Notification", "ticketText is NOT null");
            }
            title = evt.tickerText.toString();
        } else if ("com.tencent.mobileqq".equals(pkg)){
            // don't add to the list if it's QQ and there's no tickerText
            if (AppFeatures.debugLog) {
                Log.d("FL.Notification", "notification not added because tickerText is null");
            }
            return;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On API 18 the extras Bundle is read through reflection, and any failure falls back
            // to the app label.
            try {
                if (AppFeatures.debugLog)
                    FileLogger.debug("FL.Notification", "addNotification: JellyBean MR2");
                // API 18
                // Android 4.3
                if (extrasField == null) {
                    Class clazz = evt.getClass();
                    extrasField = clazz.getDeclaredField("extras");
                    extrasField.setAccessible(true);
                }

                Bundle extras = (Bundle) extrasField.get(evt);
                String value = extras.getString("android.title");
                if (!TextUtils.isEmpty(value)) {
                    title = value;
                } else {
                    value = extras.getString("android.text");
                    title = TextUtils.isEmpty(value) ? appName : value;
                }
            } catch (Exception e) {
                //ignore
                title = appName;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (AppFeatures.debugLog)
                FileLogger.debug("FL.Notification", "addNotification: KitKat and later");
            // Android 4.4
            // API >= 19
            title = evt.extras.getString("android.title");
            if (TextUtils.isEmpty(title)) {
                title = evt.extras.getString("android.text");
                if (TextUtils.isEmpty(title)) {
                    title = appName;
                }
            }
        } else {
            title = appName;
        }
        pendingNotice.setTitle(title);
        // The package goes into the ticker field and the app label into the message field.
        pendingNotice.setTicker(pkg);
        pendingNotice.setDate(System.currentTimeMillis());
        pendingNotice.setContentIntent(evt.contentIntent);
        pendingNotice.setPackageName(tag);
        pendingNotice.setIconRes(iconRes);
        pendingNotice.setMessage(appName);
        notifications.put(pkg, pendingNotice);
        if (sendBroadcast)
            context.sendBroadcast(new Intent("com.brilezo.lock.chick.notification"));
    }

    /**
     * A null or empty pkgname clears every notice only on the pre-API-18 path; on API 18+ it does
     * nothing. There, a stored package is cancelled through the listener instead of being removed
     * here, and onNotificationRemoved drops the map entry.
     */
    public static void removeNotification(String pkgname) {
        if (notifications != null && notifications.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!TextUtils.isEmpty(pkgname)) {
                    PendingNotice pendingNotice = (PendingNotice) notifications.get(pkgname);
                    if (pendingNotice != null) {
                        LockscreenNotificationListener.dismissNotification(pkgname, pendingNotice.getPackageName(),
                                pendingNotice.getIconRes());
                    }
                }
            } else {
                if (TextUtils.isEmpty(pkgname)) {
                    notifications.clear();
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.chick.notification"));
                } else {
                    notifications.remove(pkgname);
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.chick.notification"));
                }
            }
        }
    }

    public static boolean hasNotifications() {
        return notifications != null && notifications.size() > 0;
    }

    /**
     * Returns the live map rather than a copy, so callers see later updates.
     */
    public static HashMap<String, Object> getNotifications() {
        return notifications;
    }

    static void cleanup(Context context) {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "cleanup");
        context.getContentResolver().unregisterContentObserver(observer);

        if (notifications != null) {
            notifications.clear();
            // appLabels is cleared only inside this check because it is created together with
            // notifications.
            appLabels.clear();
        }
        if (notificationApps != null) {
            notificationApps.clear();
        }
        handler = null;
    }

    /**
     * Any Throwable from the checks is logged and reported as not running.
     */
    public static boolean isListenerRunning(Context context) {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? LockscreenNotificationListener.isListenerEnabled(context)
                : LockscreenAccessibility.isAccessibilityEnabled(context);
        } catch (Throwable t) {
            FileLogger.debug("FL.Notification", "Failed to determine if notification listener service is running", t);
            return false;
        }
    }

    /**
     * Clears every stored notice first, so each reload starts empty even for packages that are
     * still watched.
     */
    static void refreshNotificationApps() {
        if (notificationApps != null) {
            notificationApps.clear();
        }
        if (notifications != null) {
            notifications.clear();
            appLabels.clear();
        }
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "refreshNotificationApps: " + appsSetting);
        if (!TextUtils.isEmpty(appsSetting)) {
            final String pkgsSplitChars = ",";
            // Entries are kept as written with no trimming; for example "a,b" yields [a, b], and
            // "a, b" yields "a" and " b".
            String[] appArray = appsSetting.split(pkgsSplitChars);
            if (notificationApps == null) {
                notificationApps = new ArrayList<String>(appArray.length);
            }
            notificationApps.addAll(Arrays.asList(appArray));
        }
        if (notificationApps != null) {
            final int size = notificationApps.size();
            // The maps are created once, sized to the first non-empty list, and reused after that.
            if (size > 0 && notifications == null) {
                notifications = new HashMap<String, Object>(size);
                appLabels = new HashMap<String, String>(size);
            }
        }
    }

}
