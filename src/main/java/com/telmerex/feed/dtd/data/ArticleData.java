/*
 * Holds one article entry in serializable form: its id, title, words, a mode number, a picture
 * width and height, the pichttp string and a like count. The fields are only stored and returned
 * by the accessors, with no checks. toString prints all of them on one bracketed line for logging.
 */
package com.telmerex.feed.dtd.data;

import java.io.Serializable;

public class ArticleData implements Serializable {

    private static final long serialVersionUID = 4658646304348200296L;

    private long id;

    private String title;

    private String words;

    /**
     * Stored as given; nothing here checks or interprets its value.
     */
    private int mode;

    /**
     * picWidth, picHeight, mode and likes read as 0 until their setters are called.
     */
    private int picWidth;

    private int picHeight;

    private String pichttp;

    private int likes;

    public long getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public int getMode() {
        return mode;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public String getPichttp() {
        return pichttp;
    }

    public String getTitle() {
        return title;
    }

    public String getWords() {
        return words;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public void setPichttp(String pichttp) {
        this.pichttp = pichttp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWords(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return "ArticleInfoData [id = " + id + ", title = " + title + ", words = " + words + ", mode = " + mode
                + ", picWidth = " + picWidth + ", picHeight = " + picHeight + ", pichttp = " + pichttp + ", likes = "
                + likes + " ]";
    }

}
