package com.daldarix.upsdk.tasks;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.daldarix.upsdk.db.UnlockImpl;
import com.daldarix.upsdk.net.task.UnlockTaskRunnable;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

/**
 * Background part of the SDK: earns on unlocks of the host's lock screen. The host announces
 * each one with its lock-screen state broadcast, marked "self finished" (the user unlocked it).
 * Each unlock while the home data's "lockearn" is on, at least lock_time seconds after the last
 * earning and below lock_max earnings a day, adds an unlock row worth lock_strategy points and
 * sends the pending rows to the server.
 */
public class UPSTaskService extends Service {
    static final String ACTION_LOCKSCREEN_STATE = "com.telmerex.flocker.home.UPDATE_LOCKSCREEN_STATE";
    static final String EXTRA_SELF_FINISHED = "com.telmerex.flocker.home.EXTRA_LOCKSCREEN_SELF_FINISHED";

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(EXTRA_SELF_FINISHED, false)) {
                onUnlock();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast comes from this app's own lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unlockReceiver, new IntentFilter(ACTION_LOCKSCREEN_STATE), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unlockReceiver, new IntentFilter(ACTION_LOCKSCREEN_STATE));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void onUnlock() {
        if (Proxy_Common_CacheManager.getInt(this, "lock_on", 0) != 1) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = Proxy_Common_CacheManager.getLong(this, "lock_last");
        if (now - last < Proxy_Common_CacheManager.getInt(this, "lock_time", 0) * 1000L) {
            return;
        }
        int count = DateUtils.isToday(last) ? Proxy_Common_CacheManager.getInt(this, "lock_count", 0) : 0;
        if (count >= Proxy_Common_CacheManager.getInt(this, "lock_max", 0)) {
            return;
        }
        UnlockImpl unlockImpl = new UnlockImpl(this);
        unlockImpl.open();
        ContentValues values = new ContentValues();
        values.put("time", String.valueOf(now / 1000));
        values.put("point", Proxy_Common_CacheManager.getString(this, "lock_strategy", "0"));
        values.put("status", "0");
        unlockImpl.getDatabase().insert("unlock", null, values);
        unlockImpl.close();
        Proxy_Common_CacheManager.saveLong(this, "lock_last", now);
        Proxy_Common_CacheManager.saveInt(this, "lock_count", count + 1);
        UpsLogger.log("ups_unlock", "unlock earn " + (count + 1));
        new Thread(new UnlockTaskRunnable(this)).start();
    }
}
