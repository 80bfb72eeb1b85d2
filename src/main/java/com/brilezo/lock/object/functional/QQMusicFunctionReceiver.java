/*
 * Broadcast receiver that, on the function-change broadcast, re-reads the static switch state and
 * stores it in its owner's musicActive flag.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class QQMusicFunctionReceiver extends BroadcastReceiver {
    final QQMusicFunction owner;

    QQMusicFunctionReceiver(QQMusicFunction qqMusicFunction) {
        super();
        this.owner = qqMusicFunction;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Other actions are ignored; a null action throws here and is caught below, leaving
            // musicActive unchanged.
            if (action.equals("com.brilezo.lock.function.change")) {
                owner.musicActive = QQMusicFunction.isSwitchedOn();
            }
        } catch (Exception e) {
            // Failures are only logged, so onReceive never throws.
            e.printStackTrace();
        }
    }
}
