/*
 * Receives article lists for one controller. A non-empty article map is appended through
 * addArticles, with the feed-start report sent only for the first batch, and then loading is
 * cleared. An empty map shows the end hint below existing items, or puts an empty view into mode
 * 2.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import com.brilezo.lock.object.callback.ArticleListCallback;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.feed.dtd.result.ArticleListResult;

final class WaterfallsFlowListener implements ArticleListCallback {
    final WaterfallsFlowController mController;

    WaterfallsFlowListener(WaterfallsFlowController controller) {
        mController = controller;
    }

    @Override
    public final void onArticlesLoaded(ArticleListResult value) {
        boolean vaild = (value.getArticles() != null && value.getArticles().size() != 0);
        if (vaild) {
            if (mController.items != null && mController.items.size() == 0) {
                StatisticsReporter.reportFeedInit();
            }
            mController.addArticles(value);
            mController.loading = false;
        } else {
            boolean hasItems = mController.items != null && mController.items.size() != 0;

            if (hasItems) {
                mController.loadHintText((byte) 2);
            } else {
                mController.setState((byte) 2);
            }
        }
    }
}
