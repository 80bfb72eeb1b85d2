/*
 * Sends edited metadata for an already shared scene, identified by sceneId, and reports completion
 * through a ShareCallback. runInBackground passes the stored fields to
 * HttpSender.updateShareScene, with UpdateSceneResult as the expected reply. onResult gives the
 * listener the task's own values plus the share code and extra tag supplied at construction;
 * nothing is read from the reply. onLoadFailure shows a toast for status 40102.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.flocker.R;
import com.brilezo.lock.object.callback.ShareCallback;
import com.telmerex.diyshare.api.dtd.BaseResult;
import com.telmerex.diyshare.api.dtd.share.UpdateSceneResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.DialogHelper;

final class UpdateSceneTask extends LoadTask {

    final String sceneId;
    final String title;
    final String description;
    final String tags;
    final String thumbUrl;
    final int sceneType;
    final String previewUrl;
    final String packageName;
    final int version;
    final String author;
    final String authorUrl;
    final int width;
    final int height;
    final int pageCount;
    final ShareCallback listener;
    final String callbackTag;
    /**
     * Not sent to the server; only echoed back to the listener.
     */
    final String shareCode;
    /**
     * Likewise only returned to the listener.
     */
    final String extraTag;

    /**
     * count becomes pageCount, and tag, code and extra go to callbackTag, shareCode and extraTag.
     */
    UpdateSceneTask(Context context, TaskListener l, String sceneId,
                        String title, String description, String tags,
                        String thumbUrl, int sceneType, String previewUrl, String packageName,
                        int version, String author, String authorUrl, int width, int height,
                        int count, ShareCallback listener, String tag, String code, String extra) {
        super(context, l);

        this.sceneId = sceneId;
        this.title = title;
        this.description = description;
        this.tags = tags;
        this.thumbUrl = thumbUrl;
        this.sceneType = sceneType;
        this.previewUrl = previewUrl;
        this.packageName = packageName;
        this.version = version;
        this.author = author;
        this.authorUrl = authorUrl;
        this.width = width;
        this.height = height;
        this.pageCount = count;
        this.listener = listener;
        this.callbackTag = tag;
        this.shareCode = code;
        this.extraTag = extra;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.updateShareScene(this, UpdateSceneResult.class, sceneId,
                title, description, tags, thumbUrl, sceneType, previewUrl, packageName,
                version, author, authorUrl, width, height, pageCount);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);

        if (result instanceof UpdateSceneResult) {
            UpdateSceneResult r = (UpdateSceneResult) result;
            if (r == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                if (null != listener) {
                    // The listener receives callbackTag, sceneId, title, description, thumbUrl,
                    // tags, shareCode and extraTag, in that order.
                    listener.onUploadFinish(callbackTag, sceneId, title, description,
                            thumbUrl, tags, shareCode, extraTag);
                }
            }
        }
    }

    @Override
    protected final void onLoadFailure(Object result) {
        super.onLoadFailure(result);
        if (result instanceof BaseResult) {
            BaseResult r = (BaseResult) result;
            // Only 40102 shows the upload_forbidden toast; other codes are silent.
            switch (r.getStatusCode()) {
                case 40102:
                    final String text = FLockerApp.appContext.getString(R.string.upload_forbidden);
                    DialogHelper.showToast(FLockerApp.appContext, text);
                    break;
            }
        }
    }
}
