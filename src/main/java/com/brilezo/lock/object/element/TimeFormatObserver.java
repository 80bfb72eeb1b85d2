/*
 * Watches a content change and sets the owner's use12Hour flag to the inverse of the system
 * 24-hour setting. It requests no refresh itself; layoutChildren reads the flag on its next run.
 */
package com.brilezo.lock.object.element;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;

import com.telmerex.flocker.FLockerApp;

final class TimeFormatObserver extends ContentObserver {
    final TimeDateWeekGroup owner;

    public TimeFormatObserver(TimeDateWeekGroup dateGroup, Handler handler) {
        super(handler);
        owner = dateGroup;
    }

    @Override
    public final void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        boolean use12Hour = !DateFormat.is24HourFormat(FLockerApp.appContext);
        if (owner.use12Hour != use12Hour) {
            owner.use12Hour = use12Hour;
        }
    }
}
