package com.brilezo.lock.service;

import android.app.NotificationManager;
import android.content.Intent;

import com.brilezo.lock.sync.NotificationHelper;

final class NotificationRunnable implements Runnable {
    /**
     * outer bounds class instance
     */
    final LockLifeReceiver receiver;
    final Intent intent;

    NotificationRunnable(LockLifeReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        NotificationManager manager = NotificationHelper.getManager();
        LockLifeService.showPushNotification(receiver.service, manager, intent);
    }
}
