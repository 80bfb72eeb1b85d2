package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the QQ Music panel when QQ Music is removed from the phone
 * ("com.brilezo.lock.qqmusic.remove", sent by LockerRunningReceiver).
 */
final class QQMusicRemoveReceiver extends BroadcastReceiver {
    final QQMusicRemindView owner;

    QQMusicRemoveReceiver(QQMusicRemindView qqMusicRemindView) {
        super();
        this.owner = qqMusicRemindView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if ("com.brilezo.lock.qqmusic.remove".equals(intent.getAction())) {
                owner.togglePanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
