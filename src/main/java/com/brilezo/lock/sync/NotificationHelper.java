/*
 * Caches the system NotificationManager taken from the application context. While that context is
 * null it returns null and tries again on the next call.
 */
package com.brilezo.lock.sync;

import android.app.NotificationManager;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;

public final class NotificationHelper {

    private static NotificationManager manager = null;

    public static NotificationManager getManager() {
        if (manager == null && FLockerApp.appContext != null) {
            manager = (NotificationManager) FLockerApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
