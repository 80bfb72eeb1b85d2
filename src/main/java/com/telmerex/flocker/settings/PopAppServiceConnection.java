/*
 * Keeps PopAppScreenActivity.downloadService in step with the binding: set on connect, reset to
 * null on disconnect so callers can test for it.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PopAppServiceConnection implements ServiceConnection {
    final PopAppScreenActivity activity;
    PopAppServiceConnection(final PopAppScreenActivity popAppScreenActivity) {
        activity = popAppScreenActivity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentname, final IBinder ibinder) {
        // The cast succeeds only when the bound service hands back a DownloadServiceBinder.
        activity.downloadService = ((DownloadServiceBinder)ibinder).service;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname) {
        activity.downloadService = null;
    }
}
