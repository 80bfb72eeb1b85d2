/*
 * Passes each ringer-mode broadcast to FLockerApp.updateRingerMode, which stores the mode in a
 * static field, and logs the new value when debug logging is on.
 */
package com.telmerex.flocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class RingerModeReceiver extends BroadcastReceiver {
    final FLockerApp app;

    RingerModeReceiver(FLockerApp app) {
        this.app = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        FLockerApp.updateRingerMode(intent);
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.FLockerApp", "Ringer mode:" + FLockerApp.ringerMode);
        }
    }

}
