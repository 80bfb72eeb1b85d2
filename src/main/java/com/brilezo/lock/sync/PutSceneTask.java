/*
 * Uploads a scene's metadata for sharing and reports the resulting share code and share page
 * through a ShareCallback. The constructor only copies its arguments into fields. runInBackground
 * passes those fields in a fixed order to HttpSender.uploadShareScene, with PutSceneResult as the
 * expected reply. onResult forwards the server's share code and share HTML to the listener, and
 * onLoadFailure shows a toast for status 40102.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.flocker.R;
import com.brilezo.lock.object.callback.ShareCallback;
import com.telmerex.diyshare.api.dtd.BaseResult;
import com.telmerex.diyshare.api.dtd.share.PutSceneResult;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.DialogHelper;

final class PutSceneTask extends LoadTask {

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
    final String extra;
    /**
     * Filled from the constructor argument type2.
     */
    final int category;
    final int pageCount;
    /**
     * Filled from the constructor argument named download.
     */
    final int flags;
    final ShareCallback listener;
    /**
     * Handed back untouched to the listener with the upload result.
     */
    final String callbackTag;

    /**
     * Several int parameters sit next to each other, so two swapped ints still compile; keep the
     * order used by uploadShareScene.
     */
    PutSceneTask(Context context, TaskListener l,
                     String title, String description, String tags, String thumbUrl,
                     int type, String previewUrl, String packageName, int version,
                     String author, String authorUrl, int width, int height,
                     String extra, int type2, int pages, int download,
                     ShareCallback listener, String tag) {
        super(context, l);

        this.title = title;
        this.description = description;
        this.tags = tags;
        this.thumbUrl = thumbUrl;
        this.sceneType = type;
        this.previewUrl = previewUrl;
        this.packageName = packageName;
        this.version = version;
        this.author = author;
        this.authorUrl = authorUrl;
        this.width = width;
        this.height = height;
        this.extra = extra;
        this.category = type2;
        this.pageCount = pages;
        this.flags = download;
        this.listener = listener;
        this.callbackTag = tag;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.uploadShareScene(this, PutSceneResult.class, title, description,
                tags, thumbUrl, sceneType, previewUrl, packageName,
                version, author, authorUrl, width, height, extra,
                category, pageCount, flags);
    }

    @Override
    protected final void onResult(Object result) {
        super.onResult(result);

        if (result instanceof PutSceneResult) {
            PutSceneResult r = (PutSceneResult) result;
            if (r == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                if (null != listener) {
                    // String.valueOf turns the server's code into text, so a code of 123 reaches
                    // the listener as "123".
                    String rCode = String.valueOf(r.getShareCode());
                    // The listener gets the task's own title, description, tags and thumb URL,
                    // plus the server's share code and share HTML.
                    listener.onUploadFinish(callbackTag, title, description, tags, thumbUrl,
                            rCode, r.getShareHtml(), extra);
                }
            }
        }
    }

    @Override
    protected final void onLoadFailure(Object result) {
        super.onLoadFailure(result);

        if (result instanceof BaseResult) {
            BaseResult r = (BaseResult) result;
            // Only 40102 shows a toast, using the upload_forbidden string; other codes are silent.
            switch (r.getStatusCode()) {
                case 40102:
                    final String text = FLockerApp.appContext.getString(R.string.upload_forbidden);
                    DialogHelper.showToast(FLockerApp.appContext, text);
                    break;
            }
        }
    }
}
