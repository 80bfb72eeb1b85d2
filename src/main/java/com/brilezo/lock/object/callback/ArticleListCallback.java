/*
 * Receives a loaded ArticleListResult through its one callback method.
 */
package com.brilezo.lock.object.callback;

import com.telmerex.feed.dtd.result.ArticleListResult;

public interface ArticleListCallback {
    void onArticlesLoaded(ArticleListResult articles);
}
