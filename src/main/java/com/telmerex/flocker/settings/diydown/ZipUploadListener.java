package com.telmerex.flocker.settings.diydown;

import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import org.json.JSONObject;

/**
 * Callbacks for the zip upload. On success they add the zip size to saveLen and advance to state
 * 4.
 */
final class ZipUploadListener extends com.b.a.d {
    final ShareDiyUploader me;

    ZipUploadListener(ShareDiyUploader client) {
        super();
        this.me = client;
    }

    @Override
    public final void a(final long uploaded, long total) {
        // Persisting on every progress tick keeps the saved state current for resume().
        me.saveState(me.diyBean.getCode());
        // For example, saveLen 200, uploaded 401 and total 1000 give 60.
        me.progress = (int) (((me.uploadSave.saveLen + uploaded - 1)) * 100 / me.uploadSave.total);
        if (AppFeatures.debugLog) {
            FileLogger.info("FL.QiNiuUpLoad", "zip 上传进度  = " + me.progress);
        }
        if (me.progressListener != null)
            me.progressListener.onUploadProgress(me.diyBean.getCode(), me.progress);
    }

    @Override
    public final void a(com.b.e.k e) {
        me.onError(e.a, e.getMessage(), ", from upLoadZip");
    }

    @Override
    public final void a(Object obj) {
        // Clears the task id and redispatches the same state, which starts the zip upload again.
        me.uploadSave.taskId = -1;
        me.saveStateAndDispatch(me.uploadSave.tempUpLoad);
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
        // An empty key leaves any previously saved zip key in place.
        if (!TextUtils.isEmpty(key)) {
            me.uploadSave.zipKey = key;
        }

        me.uploadSave.saveLen += me.uploadSave.zipTotal;
        me.saveStateAndDispatch((byte) 4);
    }
}
