/*
 * Broadcast receiver that, on any intent it gets, replaces its clock's time field with a new Date
 * for the current moment.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

final class ClockTimeReceiver extends BroadcastReceiver {
    final ClockWidget clock;

    ClockTimeReceiver(ClockWidget clockWidget) {
        clock = clockWidget;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        clock.time = new Date(System.currentTimeMillis());
    }
}
