package com.telmerex.flocker.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brilezo.lock.sync.ActivationManager;

/** Gets the user id of this install from the app's server when there is none yet. */
public class ServerClient {
    /** How long the activation is waited for. */
    static final long WAIT_MILLIS = 30000L;
    private static final long POLL_MILLIS = 500L;

    private ServerClient() {
    }

    /**
     * Asks the server to activate this install now (the hourly activation task stays as the
     * retry) and tells the callback, on the main thread, the user id it got ("" when none came
     * within WAIT_MILLIS).
     */
    public static void requestUserId(Context context, final UserIdCallback callback) {
        FlockerPreferences.getInstance(context);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = CommonUtils.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    ActivationManager.startActivation();
                    ActivationManager.requestActivation(ActivationManager.getInstance());
                    long end = System.currentTimeMillis() + WAIT_MILLIS;
                    while (TextUtils.isEmpty(userId) && System.currentTimeMillis() < end) {
                        try {
                            Thread.sleep(POLL_MILLIS);
                        } catch (InterruptedException e) {
                            break;
                        }
                        userId = CommonUtils.getUserId();
                    }
                }
                final String result = userId == null ? "" : userId;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserId(result);
                    }
                });
            }
        }, "user-id").start();
    }
}
