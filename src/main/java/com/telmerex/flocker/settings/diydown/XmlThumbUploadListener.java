/*
 * Receives callbacks for the xml or thumbnail upload started in state 1 or 2: progress is saved
 * and reported, errors go to the uploader's retry logic, and success records the remote key and
 * moves on to the next state.
 */
package com.telmerex.flocker.settings.diydown;

import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import org.json.JSONObject;

final class XmlThumbUploadListener extends com.b.a.d {
    final ShareDiyUploader uploader;
    final boolean isXml;

    XmlThumbUploadListener(ShareDiyUploader client, boolean isXml) {
        super();
        this.uploader = client;
        this.isXml = isXml;
    }


    @Override
    public final void a(long uploaded, long total) {
        // Progress adds this file's uploaded bytes to the bytes already done. For example, during
        // the thumbnail with saveLen 100 (the xml), 25 uploaded and a total of 1000, progress is
        // 12; the state is saved on every call.
        uploader.saveState(uploader.diyBean.getCode());

        uploader.progress = (int) (((uploader.uploadSave.saveLen + uploaded) * 100) / uploader.uploadSave.total);
        if (AppFeatures.debugLog) {
            FileLogger.info("FL.QiNiuUpLoad", "xml thumb 上传进度  = " + uploader.progress);
        }
        if (uploader.progressListener != null)
            uploader.progressListener.onUploadProgress(uploader.diyBean.getCode(), uploader.progress);
    }

    @Override
    public final void a(com.b.e.k e) {
        uploader.onError(e.a, e.getMessage(), ", from " + "upLoadXmlOrThumb" + " isXml " + isXml);
    }

    @Override
    public final void a(JSONObject obj) {
        String key = "";
        String hash = "";
        if (obj != null) {
            hash = obj.optString("hash", "");
            key = obj.optString("key", "");
            if (AppFeatures.debugLog) {
                FileLogger.info("FL.QiNiuUpLoad", "直接上传 isXml " + isXml + " , hash = " + hash + " , key = " + key);
            }
        }
        // An empty key keeps any key already stored.
        if (!TextUtils.isEmpty(key)) {
            if (isXml) uploader.uploadSave.xmlKey = key;
            else uploader.uploadSave.thumbKey = key;

        }
        int nextState;
        // The full size of the finished file is added; the xml then moves to state 2 (thumbnail),
        // and the thumbnail moves to state 3 (zip).
        uploader.uploadSave.saveLen += isXml ? uploader.uploadSave.xmlTotal : uploader.uploadSave.thumbTotal;
        if (isXml) nextState = 2;
        else nextState = 3;
        uploader.saveStateAndDispatch((byte) nextState);
    }
}
