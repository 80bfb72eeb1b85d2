package com.brilezo.lock.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telmerex.flocker.FLockerApp;

/**
 * Whether running downloads may go on to their next piece: only while the device has a network
 * connection. A download stopped here is taken up again when the connection comes back.
 */
public final class DownloadState {
    private DownloadState() {
    }

    public static boolean canContinue() {
        Context context = FLockerApp.appContext;
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
