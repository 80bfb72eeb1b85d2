package com.brilezo.lock.resource;

import android.database.Cursor;

import com.google.gson.Gson;
import com.brilezo.lock.sync.HttpSender;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;

/**
 * Asks the server for a resource update of the owner's scene and hands the parsed result to the
 * owner.
 */
final class ResourceUpdateTask implements Runnable {
    final DownloadSceneTask owner;
    final long flags;
    final long resId;
    final long resType;
    final long version;
    final long timestamp;

    /**
     * Argument order is resId, resType, version, timestamp, flags; the request receives them in
     * that order.
     */
    ResourceUpdateTask(DownloadSceneTask paramDownloadSceneTask, long paramLong1, long paramLong2,
                       long paramLong3, long paramLong4, long paramLong5) {
        this.owner = paramDownloadSceneTask;
        this.resId = paramLong1;
        this.resType = paramLong2;
        this.version = paramLong3;
        this.timestamp = paramLong4;
        this.flags = paramLong5;
    }

    @Override
    public final void run() {
        try {
            // Device code sent with the request; stays 0 unless the scene row qualifies.
            int i = 0;
            Cursor localCursor = SceneDatabase.querySceneById(FLockerApp.appContext, this.owner.sceneId);
            if (localCursor != null) {
                try {
                    // Only a scene row whose ninth column equals 2 sends the device code.
                    if (localCursor.moveToFirst() && localCursor.getInt(8) == 2) {
                        i = PackageUtils.getDeviceCode(FLockerApp.appContext);
                    }
                } catch (Exception localException1) {
                    // a failed lookup keeps the default value
                } finally {
                    // Closed even when reading the row throws.
                    localCursor.close();
                }
            }
            // Cancellation is checked after the database lookup, so a task cancelled before this
            // point makes no request and gives no callback.
            if (!this.owner.cancelled) {
                // Any network or parse failure lands in the outer catch, and onUpdateResult is
                // then never called.
                String jsonUpdateResult = HttpSender.requestSceneResUpdate(this.owner.sceneId, this.resId, this.resType, this.version, this.timestamp, this.flags, i);
                UpdateSceneResResult updateResResult = new Gson().fromJson(jsonUpdateResult, UpdateSceneResResult.class);
                this.owner.onUpdateResult(updateResResult);
            }
        } catch (Exception e) {
        }
    }
}
