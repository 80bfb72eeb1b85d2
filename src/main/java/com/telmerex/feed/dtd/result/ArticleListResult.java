/*
 * Extends BaseResult with a list response's payload: articles keyed by string, one banner article
 * and a font size, each only stored and returned.
 */
package com.telmerex.feed.dtd.result;

import com.telmerex.feed.dtd.data.ArticleData;

import java.util.Map;

public class ArticleListResult extends BaseResult {

    private static final long serialVersionUID = 3243898773879114956L;

    /**
     * Being a Map, each key holds at most one ArticleData; iteration order depends on whichever
     * map implementation the setter receives.
     */
    private Map<String, ArticleData> articles;

    private ArticleData banner;

    private int fontSize;

    public Map<String, ArticleData> getArticles() {
        return articles;
    }

    public ArticleData getBanner() {
        return banner;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setArticles(Map<String, ArticleData> articles) {
        this.articles = articles;
    }

    public void setBanner(ArticleData banner) {
        this.banner = banner;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

}
