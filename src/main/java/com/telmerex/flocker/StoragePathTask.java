/*
 * Runs off the main thread when no storage root is stored. It looks up a path, publishes it to
 * GlobalParam and SceneDatabaseUpdater, broadcasts a check-success action and stamps the time. It
 * then calls initLocking, so the log directory and per-process setup happen only after the path is
 * known.
 */
package com.telmerex.flocker;

import android.content.Intent;
import android.os.Environment;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.StoragePaths;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class StoragePathTask implements Runnable {
    final FLockerApp app;

    StoragePathTask(FLockerApp app) {
        this.app = app;
    }

    @Override
    public final void run() {
        if (AppFeatures.debugLog) {
            FileLogger.info("LEN", "ready to find an availabe storage path.");
        }
        String path = StoragePaths.getStoragePath(app.getApplicationContext());
        GlobalParam.storagePath = path;
        SceneDatabaseUpdater sdu = new SceneDatabaseUpdater(FLockerApp.appContext);
        sdu.setStoragePath(path);
        sdu.flush();
        // The broadcast goes out only when GlobalParam reports a non-null path; the time stamp and
        // initLocking below run either way.
        if (GlobalParam.getStoragePath() != null) {
            Intent intent = new Intent("com.brilezo.lock.storage.check_success");
            app.getApplicationContext().sendBroadcast(intent);
        }
        StoragePaths.writeStafTime(path, System.currentTimeMillis());
        app.initLocking();
        if (AppFeatures.debugLog) {
            FileLogger.info("LEN", "获得默认地址  = "
                    + Environment.getExternalStorageDirectory().getAbsolutePath());
            FileLogger.info("LEN", "获得默认地址2 = "
                    + Environment.getExternalStorageDirectory().getPath());
        }
    }
}
