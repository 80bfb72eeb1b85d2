/*
 * Forwards each battery broadcast to FLockerApp.updateBattery, which copies level, scale and
 * plugged state into static fields. When debug logging is on, it then logs those fields.
 */
package com.telmerex.flocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class BatteryReceiver extends BroadcastReceiver {

    final FLockerApp app;

    BatteryReceiver(FLockerApp app) {
        this.app = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        FLockerApp.updateBattery(intent);
        if (AppFeatures.debugLog) {
            // Reads the statics right after updateBattery has written them, so the log shows the
            // values taken from this same intent.
            FileLogger.debug("FL.FLockerApp", "Battery: level:" + FLockerApp.batteryLevel + "; scale:" + FLockerApp.batteryScale
                    + "; plugged:" + FLockerApp.batteryPlugged);
        }
    }
}
