package com.brilezo.lock.service;

import android.os.Handler;
import android.os.Message;

import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.log.FileLogger;

final class ForceLockCallback implements Handler.Callback {
    /**
     * outer bounds class instance
     */
    final ForceLockService service;

    ForceLockCallback(ForceLockService service) {
        this.service = service;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            if (this.service.handler != null) {
                switch (msg.what) {
                    case 300:
                        if (!this.service.isLockOnTop()) {
                            LockscreenActivity.start(this.service.getApplicationContext());
                            this.service.handler.sendEmptyMessageDelayed(500, 300);
                        } else {
                            this.service.stopSelf();
                        }
                        break;
                    case 500:
                        if (!this.service.getTopPackage().equals(this.service.lockPackage)) {
                            LockscreenActivity.start(this.service.getApplicationContext());
                            this.service.handler.sendEmptyMessageDelayed(500, 500);
                            break;
                        }
                        this.service.handler.sendEmptyMessageDelayed(300, 500);
                        break;
                }
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
        return true;
    }
}
