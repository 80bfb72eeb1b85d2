/*
 * Whatever broadcast arrives, the owning TimeDateWeekGroup recomputes its time values and then
 * requests a refresh, in that order.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConfigReceiver extends BroadcastReceiver {
    final TimeDateWeekGroup owner;

    ConfigReceiver(TimeDateWeekGroup dateGroup) {
        owner = dateGroup;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        owner.updateTimeValues();
        owner.requestRefresh();
    }
}
