/*
 * Sets up process-wide state at application start and keeps it current. Except in processes whose
 * name ends in baidu, onCreate reads the storage root from SceneDatabaseUpdater. If the root is
 * empty, StoragePathTask finds one on a background thread and calls initLocking itself; otherwise
 * initLocking runs at once. initLocking sets the log directory and crash handler, then does
 * display setup in the main process or ringer tracking in a lockscreen process. Battery and ringer
 * broadcasts land in static fields.
 */
package com.telmerex.flocker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.StoragePaths;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.DeviceHelper;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.DisplayConfig;
import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

public final class FLockerApp extends Application {

    /**
     * Set first thing in onCreate, so it is null until the Application has been created.
     */
    public static Context appContext;

    /**
     * Built only in the main process by initLocking; in other processes it stays null, which
     * onLowMemory checks for.
     */
    private DisplayOptions lockManager;

    private String processName;

    private Thread.UncaughtExceptionHandler exceptionHandler;

    public static int batteryLevel;

    public static int batteryScale;

    public static boolean batteryPlugged;

    public static int ringerMode;

    /**
     * A missing level or scale extra becomes -1. plugged is true for any nonzero EXTRA_PLUGGED
     * value, so 1 or 2 both give true and 0 gives false.
     */
    static void updateBattery(Intent intent) {
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        batteryLevel = level;
        batteryScale = scale;
        batteryPlugged = plugged;
    }

    static void updateRingerMode(Intent intent) {
        ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
    }

    final void initLocking() {
        if (AppFeatures.debugLog) {
            FileLogger.info("LEN", "获得sd卡固定路径 paths = " + GlobalParam.storagePath);
        }
        // With a storage root of /sdcard this gives /sdcard/DockLock_Full/Log/, the directory the
        // crash handler on the next line writes under.
        LibConfig.logDir = GlobalParam.getStoragePath() + "/DockLock_Full/Log/";
        exceptionHandler = new CrashHandler(this, this, LibConfig.logDir);
        // The exact package name marks the main process. Only it gets screen parameters and a
        // DisplayConfig, which is set up and then disabled before being wrapped in lockManager.
        if ("com.brilezo.lock".equals(processName)) {
            GlobalParam.initScreenParams(this, true);
            DisplayConfig displayConfig = new DisplayConfig(this, FLockerApp.class.getSimpleName());
            displayConfig.setUp();
            displayConfig.enabled = false;
            lockManager = new DisplayOptions(displayConfig);
        } else if (processName.endsWith("lockscreen")) {
            // If reading the ringer mode throws anything, the field falls back to
            // RINGER_MODE_NORMAL before the receiver starts tracking changes.
            try {
                ringerMode = ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode();
            } catch (Throwable t) {
                ringerMode = AudioManager.RINGER_MODE_NORMAL;
            }

            registerReceiver(new RingerModeReceiver(this), new IntentFilter(
                    AudioManager.RINGER_MODE_CHANGED_ACTION));

            DeviceHelper.init(this);
        }
    }

    public final DisplayOptions getLockManager() {
        return lockManager;
    }

    @SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;
        processName = PackageUtils.getProcessName();
        AppFeatures.debugLog = FlockerPreferences.getInstance(this).getBoolean(
                "pref_enable_tracing", false);
        FileLogger.info("FL.FLockerApp", "FLockerApp.onCreate " + processName);
        // Processes whose name ends in baidu skip everything below: the tracing observer, storage
        // lookup, LibConfig and TaskExecutor setup, and the battery receiver.
        if (!processName.endsWith("baidu")) {
            TracingObserver tracingObserver = new TracingObserver(this, appContext, new Handler(),
                    AppFeatures.debugLog);
            tracingObserver.register(FlockerPreferences.getUri(this, "pref_enable_tracing"));
            SceneDatabaseUpdater sdu = new SceneDatabaseUpdater(appContext);
            GlobalParam.storagePath = sdu.getStorageRoot();
            sdu.flush();
            boolean noStoragePath = TextUtils.isEmpty(GlobalParam.storagePath);
            if (noStoragePath) {
                // No stored path yet: look one up in the background
                new Thread(new StoragePathTask(this)).start();
                try {
                    // Pauses onCreate for 100 ms after starting the lookup. The thread may still
                    // be running afterwards, and an interrupt only ends the pause early.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            } else {
                initLocking();
                StoragePaths.writeStafTime(GlobalParam.storagePath, System.currentTimeMillis());
            }

            // Uses the same log directory as the crash handler, which initLocking sets once the
            // storage path is known; until then logs go to logcat only.
            LibConfig.init("com.brilezo.lock", AppFeatures.debugLog, LibConfig.logDir, "FL.");
            TaskExecutor.init();
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.FLockerApp", "registerBatteryChangeReceiver ............");
            }
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state right after registering rather than waiting for the next change.
            registerReceiver(new BatteryReceiver(this), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (lockManager != null) {
            lockManager.clearCache();
        }
    }

}
