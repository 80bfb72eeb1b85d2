/*
 * Receives the exit broadcast for MainActivity and, when it targets this app, stops FastAppService
 * and finishes the activity.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.service.FastAppService;
import com.telmerex.lib.log.FileLogger;

final class ExitBroadcastReceiver extends BroadcastReceiver {

    ExitBroadcastReceiver(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        FileLogger.debug("lock", (new StringBuilder()).append("AAAAAA MainActivity action:").append(intent.getAction()).toString());
        // Both the action and the "pack" extra must match, so an exit broadcast naming another
        // package is ignored; exitsoon defaults to false when absent and is stored on the activity
        // before finish.
        if (intent.getAction().equals("com.brilezo.lock.exit_activity") && context.getApplicationInfo().packageName.equals(intent.getStringExtra("pack"))) {
            FileLogger.info("lock", "AAAAAA MainActivity exit self onreceive broadcast..... ");
            context.stopService(new Intent(context, FastAppService.class));
            activity.exitSoon = intent.getBooleanExtra("exitsoon", false);
            activity.finish();
        }
    }

    final MainActivity activity;
}
