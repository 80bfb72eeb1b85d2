/*
 * Background job that syncs favorite and download state, fetches the article JSON over HTTP, and
 * has the activity build HTML from it. Afterwards it hands that HTML to each visible detail
 * fragment, or finishes the activity if no article is present.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.telmerex.feed.dtd.result.ArticleDetailResult;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.net.HttpResult;
import com.telmerex.lib.net.HttpUtils;
import com.telmerex.lib.net.RequestStatus;
import com.telmerex.lib.device2.TaskExecutor;

final class ArticleDetailTask extends TaskExecutor {
    final ArticleDetailActivity activity;

    ArticleDetailTask(ArticleDetailActivity articleDetailActivity) {
        activity = articleDetailActivity;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadArticle();
    }

    private Void loadArticle() {
        activity.syncFavoriteAndDownload();
        // Both timeouts are 10000; a status other than SUCCESS skips parsing and leaves article as
        // it was.
        HttpResult response = HttpUtils.get(activity, "http://feed.example/api/article/detail?articleId=" + activity.articleId, 10000, 10000);
        try {
            if (RequestStatus.SUCCESS == response.status) {
                activity.article = new Gson().fromJson(response.body, ArticleDetailResult.class).getArticle();
                if (activity.article != null) {
                    activity.buildHtml();
                } else {
                    throw new IllegalArgumentException("Invalid article id: " + activity.articleId);
                }
            }
        } catch (Throwable th) {
            FileLogger.warn(ArticleDetailActivity.TAG, "Failed to retrieve article details " + activity.articleId, th);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // Any failure that leaves article unset closes the screen instead of showing an empty
        // page.
        if (activity.article == null) {
            activity.finish();
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible() && (fragment instanceof ArticleDetailFragment)) {
                ((ArticleDetailFragment) fragment).loadArticleHtml(activity.htmlContent);
            }
        }
    }

    ArticleDetailTask(ArticleDetailActivity articleDetailActivity, byte b) {
        this(articleDetailActivity);
    }
}
