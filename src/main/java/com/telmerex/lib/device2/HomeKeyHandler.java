package com.telmerex.lib.device2;

import android.os.Handler;
import android.os.Message;

/**
 * Any message sends a heartbeat, which reschedules itself. The loop runs until message 0 is
 * removed.
 */
final class HomeKeyHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        YuLongHomeKeyHelper.sendHeartbeat();
    }
}
