/*
 * Asks the server for an update to one resource of a scene and passes the parsed reply to the
 * owning DownloadSceneTask. run first reads the scene's row from SceneDatabase to choose a device
 * code. Unless the owner has been cancelled, it then sends the stored ids, version, timestamp and
 * flags through HttpSender. It parses the JSON reply with Gson into UpdateSceneResResult and calls
 * owner.onUpdateResult. Any exception ends run without a callback.
 */
package com.brilezo.lock.resource;

import android.database.Cursor;

import com.google.gson.Gson;
import com.brilezo.lock.sync.HttpSender;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;

final class ResourceUpdateTask implements Runnable {
    final DownloadSceneTask owner;
    final long flags;
    final long resId;
    final long resType;
    final long version;
    final long timestamp;

    ResourceUpdateTask(DownloadSceneTask owner, long resId, long resType,
                       long version, long timestamp, long flags) {
        this.owner = owner;
        this.resId = resId;
        this.resType = resType;
        this.version = version;
        this.timestamp = timestamp;
        this.flags = flags;
    }

    @Override
    public final void run() {
        try {
            int deviceCode = 0;
            Cursor cursor = SceneDatabase.querySceneById(FLockerApp.appContext, this.owner.sceneId);
            if (cursor != null) {
                try {
                    // deviceCode stays 0 unless a first row exists and its column 8 holds 2. A
                    // read error also keeps 0, and finally still closes the cursor.
                    if (cursor.moveToFirst() && cursor.getInt(8) == 2) {
                        deviceCode = PackageUtils.getDeviceCode(FLockerApp.appContext);
                    }
                } catch (Exception e) {
                    // a failed lookup keeps the default value
                } finally {
                    cursor.close();
                }
            }
            // Cancellation is checked once, after the database lookup. A cancel that arrives
            // during the request still reaches onUpdateResult.
            if (!this.owner.cancelled) {
                String jsonUpdateResult = HttpSender.requestSceneResUpdate(this.owner.sceneId, this.resId, this.resType, this.version, this.timestamp, this.flags, deviceCode);
                UpdateSceneResResult updateResResult = new Gson().fromJson(jsonUpdateResult, UpdateSceneResResult.class);
                this.owner.onUpdateResult(updateResResult);
            }
        } catch (Exception e) {
        }
    }
}
