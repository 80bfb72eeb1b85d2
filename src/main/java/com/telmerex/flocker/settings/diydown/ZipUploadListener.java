/*
 * Receives callbacks for the zip upload started in state 3: progress is saved and reported, errors
 * go to the uploader's retry logic, and success stores the zip key and moves to state 4, the share
 * request.
 */
package com.telmerex.flocker.settings.diydown;

import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import org.json.JSONObject;

final class ZipUploadListener extends com.b.a.d {
    final ShareDiyUploader uploader;

    ZipUploadListener(ShareDiyUploader client) {
        super();
        this.uploader = client;
    }

    @Override
    public final void a(final long uploaded, long total) {
        // Saves the whole state, task id included, on every progress call.
        uploader.saveState(uploader.diyBean.getCode());
        uploader.progress = (int) (((uploader.uploadSave.saveLen + uploaded - 1)) * 100 / uploader.uploadSave.total);
        if (AppFeatures.debugLog) {
            FileLogger.info("FL.QiNiuUpLoad", "zip 上传进度  = " + uploader.progress);
        }
        if (uploader.progressListener != null)
            uploader.progressListener.onUploadProgress(uploader.diyBean.getCode(), uploader.progress);
    }

    @Override
    public final void a(com.b.e.k e) {
        uploader.onError(e.a, e.getMessage(), ", from upLoadZip");
    }

    @Override
    public final void a(Object obj) {
        // Clears the task id, then saves and reruns the current state unchanged.
        uploader.uploadSave.taskId = -1;
        uploader.saveStateAndDispatch(uploader.uploadSave.tempUpLoad);
    }

    @Override
    public final void a(JSONObject obj) {
        String key = "";
        if (obj != null) {
            String hash = obj.optString("hash", "");
            key = obj.optString("key", "");
            if (AppFeatures.debugLog) {
                FileLogger.info("FL.QiNiuUpLoad", "zip 上传结束 , hash = " + hash + " , key = " + key);
            }
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.info("FL.QiNiuUpLoad", "zip obj = null");
            }
        }
        // An empty key keeps any zip key already stored.
        if (!TextUtils.isEmpty(key)) {
            uploader.uploadSave.zipKey = key;
        }

        // Adding the zip size makes saveLen equal the total once all three files are done; state 4
        // then sends the share request.
        uploader.uploadSave.saveLen += uploader.uploadSave.zipTotal;
        uploader.saveStateAndDispatch((byte) 4);
    }
}
