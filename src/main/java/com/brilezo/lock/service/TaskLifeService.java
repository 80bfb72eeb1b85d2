/*
 * Small started service that keeps a receiver registered for the exit_service action, time ticks
 * and connectivity changes for as long as it runs, and exposes static start, stop and isStopped
 * helpers for other classes. The static instance is set at the end of onCreate and cleared in
 * onDestroy, and isStopped reads it.
 */
package com.brilezo.lock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.brilezo.lock.device.FlashController;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

/**
 * Task lifecycle service.
 */
public class TaskLifeService extends Service {

    // ========================================================================
    // Instance Fields
    // ========================================================================

    BroadcastReceiver receiver = new TaskLifeReceiver(this);

    // ========================================================================
    // Static Instance
    // ========================================================================

    private static TaskLifeService instance;

    // ========================================================================
    // Static Utility Methods
    // ========================================================================

    /**
     * Start the TaskLifeService.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, TaskLifeService.class));
    }

    /**
     * Check if the TaskLifeService is stopped.
     */
    public static boolean isStopped() {
        // Reports stopped from the startService call until onCreate finishes, so a caller may
        // start it twice; a second start only delivers another onStartCommand.
        return instance == null;
    }

    /**
     * Stop the TaskLifeService.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, TaskLifeService.class));
    }

    // ========================================================================
    // Service Lifecycle
    // ========================================================================

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "########## TaskLifeService start.....");
        }

        // A registration failure is only printed; instance is still set below, so isStopped
        // reports running even without the receiver.
        try {
            FlashController.checkFeatures();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brilezo.lock.exit_service");
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        instance = null;
        try {
            // Unregistering throws when registration failed in onCreate; the catch keeps that from
            // ending onDestroy.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "########## TaskLifeService onDestroy.....");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
