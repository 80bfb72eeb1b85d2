/*
 * Turns message 1 into the move from LogoScreenActivity to ScenesGridActivity; other message codes
 * are ignored.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LogoHandler extends Handler {
    final LogoScreenActivity activity;
    LogoHandler(final LogoScreenActivity hideLogoRunnable) {
        activity = hideLogoRunnable;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (1 == msg.what) {
            Intent intent = new Intent(activity, ScenesGridActivity.class);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when starting the grid failed, so the logo screen does not stay behind.
            activity.finish();
        }
    }
}
