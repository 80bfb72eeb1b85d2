/*
 * Contract the host activity must implement; both article fragments cast their activity to it in
 * onAttach and throw ClassCastException otherwise.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import com.telmerex.feed.dtd.data.ArticleInfoData;

import java.io.File;

public interface ArticleDetailCallbacks {
    ArticleInfoData getArticleInfo();

    void selectPage(int i);

    void shareImage(int i);

    void saveImage(int i);

    void openImage(String str);

    void startDownload(String str, String str2);

    void pauseDownload();

    void installApp();

    void onAppInstalled();

    void openLink();

    long getArticleId();

    long getCommentCount();

    long getDownloadCount();

    boolean isImageMode();

    String getArticleHtml();

    /**
     * The index matches the position in getDownloadUrls, which ImageDownloadTask relies on to pair
     * each URL with its file.
     */
    File getImageFile(int i);

    String[] getImageUrls();

    String[] getDownloadUrls();

    String getImageDir();
}
