/*
 * Keeps the detail screen's service field in step with the binding: it is set from the binder on
 * connect and cleared on disconnect. Code that uses activity.service must therefore cope with
 * null.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AppServiceConnection implements ServiceConnection {
    final DetailPopAppScreenActivity activity;

    AppServiceConnection(DetailPopAppScreenActivity detailPopAppScreenActivity) {
        activity = detailPopAppScreenActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast expects the bound service to hand back a DownloadServiceBinder.
        activity.service = ((DownloadServiceBinder) service).service;
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.service = null;
    }
}
