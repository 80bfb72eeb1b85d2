/*
 * Requests the feed articles for one channel and hands them to an ArticleListCallback.
 * runInBackground issues the request through HttpSender, with this task as receiver and
 * ArticleListResult as the expected type. The parsed reply comes back through onResult and a
 * failed one through onLoadFailure. Both paths call the superclass first and write debug lines
 * when AppFeatures.debugLog is on.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.brilezo.lock.object.callback.ArticleListCallback;
import com.telmerex.feed.dtd.result.ArticleListResult;
import com.telmerex.feed.dtd.result.BaseResult;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class ArticleListTask extends LoadTask {

    /**
     * Channel name passed unchanged to the feed request.
     */
    final String channel;
    /**
     * May be null; the reply is then received but no one is told.
     */
    final ArticleListCallback listener;

    ArticleListTask(Context context,
                        TaskListener l, String channel, ArticleListCallback listener) {
        super(context, l);
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    protected final void runInBackground() {
        HttpSender.getFeedArticles(this, ArticleListResult.class, channel);
    }

    @Override
    protected final void onResult(Object result) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Request", "瀑布流加载成功");
        }
        super.onResult(result);

        // A reply of any other type is only logged, and the listener hears nothing.
        if (result instanceof ArticleListResult) {
            ArticleListResult r = (ArticleListResult) result;
            if (r == null) {
                this.result = ResultCode.ERROR_DATA;
            } else {
                if (null != listener) {
                    listener.onArticlesLoaded(r);
                }
            }
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Request", "瀑布流加载成功 但是转换匹配不对");
            }
        }
    }

    @Override
    protected final void onLoadFailure(Object result) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("FL.Request", "瀑布流加载失败");
        }
        super.onLoadFailure(result);

        // Only a BaseResult carries a status code, so any other failure object gets the generic
        // log line.
        if (result instanceof BaseResult) {
            BaseResult r = (BaseResult) result;
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Request", "瀑布流加载失败 错误码" + r.getStatusCode());
            }
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Request", "瀑布流加载失败 json 匹配不对");
            }
        }
    }
}
