/*
 * Holds the full record of one article as a serializable bean: id, current and old title, source,
 * tags, words, link, publish time, and a touch action code with its parameter string. Each field
 * is written and read through its own setter and getter with no checks. toString lists all ten
 * fields for logging. ArticleDetailResult carries one of these as its article.
 */
package com.telmerex.feed.dtd.data;

import java.io.Serializable;

public class ArticleInfoData implements Serializable {

    private static final long serialVersionUID = 4658646304348200296L;

    private long id;

    private String title;

    private String oldTitle;

    private String source;

    /**
     * A single String rather than a list, so any splitting into separate tags is left to callers.
     */
    private String tags;

    private String words;

    private String articleLink;

    /**
     * Kept as a raw long; this class fixes no unit or time zone, so readers must take that from
     * whoever fills it.
     */
    private long publishTime;

    /**
     * An int code kept beside actionParams; the class stores the two independently and never
     * checks that they agree.
     */
    private int touchAction;

    private String actionParams;

    public String getActionParams() {
        return actionParams;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public long getId() {
        return id;
    }

    public String getOldTitle() {
        return oldTitle;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getSource() {
        return source;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getTouchAction() {
        return touchAction;
    }

    public String getWords() {
        return words;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOldTitle(String oldTitle) {
        this.oldTitle = oldTitle;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTouchAction(int touchAction) {
        this.touchAction = touchAction;
    }

    public void setWords(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return "ArticleInfoData [id = " + id + ", title = " + title + ", oldTitle = " + oldTitle
                + ", source = " + source + ", tags = " + tags + ", words = " + words + ", articleLink = "
                + articleLink + ", publishTime = " + publishTime + ", touchAction = " + touchAction
                + ", actionParams = " + actionParams + " ]";
    }

}
