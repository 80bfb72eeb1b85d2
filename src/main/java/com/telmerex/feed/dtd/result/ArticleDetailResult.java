/*
 * Wraps one ArticleInfoData as the article field of a BaseResult, so a detail response carries the
 * common result fields plus that article, which stays null until set.
 */
package com.telmerex.feed.dtd.result;

import com.telmerex.feed.dtd.data.ArticleInfoData;

public class ArticleDetailResult extends BaseResult {

    private static final long serialVersionUID = -2813725124146868021L;

    private ArticleInfoData article;

    public ArticleInfoData getArticle() {
        return article;
    }

    public void setArticle(ArticleInfoData article) {
        this.article = article;
    }

}
