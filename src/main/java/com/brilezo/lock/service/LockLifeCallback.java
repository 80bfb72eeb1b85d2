package com.brilezo.lock.service;

import android.os.Handler;
import android.os.Message;

import com.telmerex.lib.log.FileLogger;

final class LockLifeCallback implements Handler.Callback {
    /**
     * outer bounds class instance
     */
    final LockLifeService service;

    LockLifeCallback(LockLifeService service) {
        this.service = service;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1000:
                    this.service.stopCoreService();
                    this.service.stopSelf();
                    break;
                case 200:
                    LockLifeService.checkOnTick(this.service);
                    break;
            }
        } catch (Exception e) {
            FileLogger.error(e);
        }
        return true;
    }
}
