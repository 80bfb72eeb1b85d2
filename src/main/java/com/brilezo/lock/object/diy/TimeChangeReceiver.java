/*
 * Refreshes a DiyDateContainer's shared date and date formatter whenever one of the broadcasts it
 * was registered for arrives.
 */
package com.brilezo.lock.object.diy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TimeChangeReceiver extends BroadcastReceiver {
    final DiyDateContainer owner;

    TimeChangeReceiver(DiyDateContainer diyDateContainer) {
        owner = diyDateContainer;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        owner.now = new Date(System.currentTimeMillis());
        if (FLockerApp.appContext != null) {
            // A new SimpleDateFormat takes the current default time zone, which the old one kept
            // from when it was built; this step is skipped if the app context is null.
            owner.dateFormat = new SimpleDateFormat(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.date_format));
        }
    }
}
