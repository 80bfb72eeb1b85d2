package com.daldarix.upsdk.tasks;

import android.content.Context;

import cn.dow.android.DOW;

/**
 * Sets up the offer-wall SDKs once (Domob needs its instance made early; Dianjoy needs no
 * set-up).
 */
public class MyTaskManager {
    private static MyTaskManager instance;
    private final Context context;
    private boolean started;

    private MyTaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MyTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyTaskManager(context);
        }
        return instance;
    }

    public synchronized void initSdks() {
        if (started) {
            return;
        }
        started = true;
        DOW.getInstance(context);
    }
}
