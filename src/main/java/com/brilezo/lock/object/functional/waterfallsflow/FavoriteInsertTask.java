/*
 * Writes the article id and the activity's current download id to the ArticlesContract provider,
 * on a TaskExecutor thread after startDownload enqueues a download. The values also carry the
 * update_on_insert_failure flag, which names article_id as its key. The fields are read when run
 * executes, not when the task is created.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.content.ContentValues;

import com.telmerex.flocker.common.provider.ArticlesContract;

final class FavoriteInsertTask implements Runnable {
    final ArticleDetailActivity activity;

    FavoriteInsertTask(ArticleDetailActivity articleDetailActivity) {
        this.activity = articleDetailActivity;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues(4);
        values.put("article_id", activity.articleId);
        values.put("download_id", activity.downloadId);
        values.put("update_on_insert_failure", true);
        values.put("update_on_insert_failure_key", "article_id");
        activity.getContentResolver().insert(ArticlesContract.contentUri, values);
    }
}
