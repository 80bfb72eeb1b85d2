package com.telmerex.flocker.settings.diydown;

import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

import org.json.JSONObject;

/**
 * Callbacks for the xml or thumbnail upload. On success they add that file's size to saveLen and
 * advance to the next state.
 */
final class XmlThumbUploadListener extends com.b.a.d {
    final ShareDiyUploader me;
    final boolean isXml;

    XmlThumbUploadListener(ShareDiyUploader client, boolean isXml) {
        super();
        this.me = client;
        this.isXml = isXml;
    }


    @Override
    public final void a(long uploaded, long total) {
        me.saveState(me.diyBean.getCode());

        // For example, saveLen 100, uploaded 50 and total 1000 give 15.
        me.progress = (int) (((me.uploadSave.saveLen + uploaded) * 100) / me.uploadSave.total);
        if (AppFeatures.debugLog) {
            FileLogger.info("FL.QiNiuUpLoad", "xml thumb 上传进度  = " + me.progress);
        }
        if (me.progressListener != null)
            me.progressListener.onUploadProgress(me.diyBean.getCode(), me.progress);
    }

    @Override
    public final void a(com.b.e.k e) {
        me.onError(e.a, e.getMessage(), ", from " + "upLoadXmlOrThumb" + " isXml " + isXml);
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
        // An empty key leaves the previously saved key in place.
        if (!TextUtils.isEmpty(key)) {
            if (isXml) me.uploadSave.xmlKey = key;
            else me.uploadSave.thumbKey = key;

        }
        int nextState;
        me.uploadSave.saveLen += isXml ? me.uploadSave.xmlTotal : me.uploadSave.thumbTotal;
        // After the xml the thumbnail follows as state 2; after the thumbnail the zip follows as
        // state 3.
        if (isXml) nextState = 2;
        else nextState = 3;
        me.saveStateAndDispatch((byte) nextState);
    }
}
