/*
 * Sends a like for the current article over HTTP, using the stored user id and the article id.
 * getDownloadCount runs it on a TaskExecutor thread after a successful favorite write. Both
 * timeout arguments are 5000, and the response is not used.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import com.telmerex.lib.net.HttpUtils;
import com.brilezo.lock.prefs.AccountPrefs;

import java.util.HashMap;
import java.util.Map;

final class LikeArticleTask implements Runnable {
    final ArticleDetailActivity activity;

    LikeArticleTask(ArticleDetailActivity articleDetailActivity) {
        this.activity = articleDetailActivity;
    }

    @Override
    public final void run() {
        AccountPrefs accountPrefs = new AccountPrefs(activity);
        // The user id is read, and the preferences are flushed, before the request is built.
        String userId = accountPrefs.getUserId();
        accountPrefs.flush();
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("userId", userId);
        parameters.put("articleId", String.valueOf(activity.articleId));
        HttpUtils.request(activity, "http://feed.example/feed/api/article/like", parameters, 5000, 5000);
    }
}
