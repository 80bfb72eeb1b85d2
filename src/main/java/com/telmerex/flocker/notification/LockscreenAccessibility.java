/*
 * Feeds notification events from an accessibility service into NotificationCenter and checks
 * whether that service is enabled. When the system connects the service, NotificationCenter is
 * initialized. Each accessibility event whose package is in NotificationCenter's watched list
 * becomes a stored notice, and destroying the service clears that shared state through
 * NotificationCenter.cleanup. The static isAccessibilityEnabled check compares a hardcoded
 * component name with the enabled services reported by AccessibilityManager on API 14 and later,
 * or with the secure settings string on older releases.
 */
package com.telmerex.flocker.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.lib.log.FileLogger;

import java.util.List;

/**
 * This class is used purely for getting notifications.
 *
 */
public class LockscreenAccessibility extends AccessibilityService {
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onServiceConnected " + getClass().getSimpleName());
        // Initializing on connection means the watched list, the maps and the settings observer
        // exist only while the system has the service connected; onDestroy undoes this through
        // cleanup.
        NotificationCenter.initialize(this);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // While CoreService.isSelfFinished() returns true, every event is dropped before any
        // lookup.
        if (CoreService.isSelfFinished()) {
            return;
        }
        CharSequence packageName = event.getPackageName();
        // The watched list holds package names, so an event without a source package can't be
        // matched.
        if (packageName == null) {
            return;
        }
        // notificationApps stays null until refreshNotificationApps has parsed a non-empty
        // setting, hence the null check before contains.
        if (NotificationCenter.notificationApps != null
                && NotificationCenter.notificationApps.contains(packageName)) {
            if (AppFeatures.debugLog)
                FileLogger.debug("FL.Notification", "onAccessibilityEvent: " + packageName);
            CharSequence clsName = event.getClassName();
            if (AppFeatures.debugLog)
                FileLogger.debug("FL.Notification", "onAccessibilityEvent: " + clsName);
            // Skip events without a class name and events fired by toasts.
            if (clsName == null || clsName.toString().indexOf("Toast$TN") > 0) {
                return;
            }
            // The parcelable data is cast to Notification and passed with sendBroadcast true, so
            // each event sends its own broadcast. The tag is null and the id is 0 because this
            // path has no tag or id to pass.
            Parcelable data = event.getParcelableData();
            NotificationCenter.addNotification(this, packageName.toString(), (Notification) data,
                    true, null, 0);
        }
    }

    @Override
    public void onInterrupt() {
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onInterrupt");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Asks CoreService to start whenever the system creates this service.
        CoreService.startServiceIfNeeded(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppFeatures.debugLog)
            FileLogger.debug("FL.Notification", "onDestroy");
        // Unregisters the settings observer and empties the shared list and maps so notices don't
        // outlive the service.
        NotificationCenter.cleanup(this);
    }

    /**
     * Returns true only if the component expected for this API level appears among the enabled
     * services. Debug logging lists each service that is checked.
     */
    static boolean isAccessibilityEnabled(Context context) {
        if (AppFeatures.debugLog) {
            Log.d("FL.Notification", "Running accessibility services:");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // API 14
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(
                    ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> services =
                    am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            // Below API 16 the expected component is the PreJellyBean class, otherwise this class,
            // both under the same package prefix.
            final String accessibilityClass = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                    ? "com.brilezo.lock/com.telmerex.flocker.notification.LockscreenAccessibilityPreJellyBean"
                    : "com.brilezo.lock/com.telmerex.flocker.notification.LockscreenAccessibility";
            final ComponentName className = ComponentName.unflattenFromString(accessibilityClass);
            for (AccessibilityServiceInfo info : services) {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("FL.Notification", "\t" + info.getId());
                }
                // Both sides are parsed into ComponentName so package and class are compared as
                // parts. An id without a '/' parses to null, and equals then yields false.
                if (className.equals(ComponentName.unflattenFromString(info.getId()))) {
                    return true;
                }
            }
        } else {
            ContentResolver resolver = context.getContentResolver();
            // Defaulting to 0 treats a missing setting as disabled.
            int enabled = 0;
            try {
                enabled = Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED);
            } catch (Settings.SettingNotFoundException e) {
                FileLogger.warn("FL.Notification", "Settings.Secure.ACCESSIBILITY_ENABLED not found?!");
            }
            if (enabled == 1) {
                String services = Settings.Secure.getString(resolver, 
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (!TextUtils.isEmpty(services)) {
                    // The setting holds colon-separated flattened component names; for example
                    // "a/b:c/d" yields "a/b" and then "c/d".
                    TextUtils.SimpleStringSplitter splitter =
                            new TextUtils.SimpleStringSplitter(':');
                    splitter.setString(services);
                    while (splitter.hasNext()) {
                        String service = splitter.next();
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("FL.Notification", "\t" + service);
                        }
                        // This branch runs only below API 14, so only the PreJellyBean component
                        // is matched, ignoring case.
                        if (service.equalsIgnoreCase(
                                "com.brilezo.lock/com.telmerex.flocker.notification.LockscreenAccessibilityPreJellyBean")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
