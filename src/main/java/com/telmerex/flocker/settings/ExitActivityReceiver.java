/*
 * Finishes its preference activity on the exit broadcast, but only when the intent's pack extra
 * equals this app's package name, so the same action sent for another package is ignored. It logs
 * the receiving class name before finishing.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.lib.log.FileLogger;

final class ExitActivityReceiver extends BroadcastReceiver {
    final BasePreferenceActivity activity;

    ExitActivityReceiver(BasePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.brilezo.lock.exit_activity") && context.getApplicationInfo().packageName.equals(intent.getStringExtra("pack"))) {
            FileLogger.info("lock", "AAAAAA BasePreferenceActivity exit self onreceive broadcast..... " + getClass().getName());
            this.activity.finish();
        }
    }
}
