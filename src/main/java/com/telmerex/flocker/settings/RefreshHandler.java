/*
 * Redraws the detail screen's action button when message 2 arrives, which is the code
 * AppStateReceiver posts. Other message codes are ignored.
 */
package com.telmerex.flocker.settings;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    final DetailPopAppScreenActivity activity;

    RefreshHandler(DetailPopAppScreenActivity detailPopAppScreenActivity) {
        activity = detailPopAppScreenActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (2 == msg.what) {
            activity.updateButtonState();
        }
    }
}
