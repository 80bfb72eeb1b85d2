/*
 * Callback set for one ad's download and install lifecycle, each keyed by its app id, plus a
 * reload notice.
 */
package com.daldarix.upsdk.rice.os.df;

public interface DiyAppNotify {
    /**
     * 该函数在某个广告的下载过程开始时被调用。
     */
    void onDownloadStart(int AppID);

    void onDownloadProgress(int AppID, int total);

    /**
     * 某个广告下载完成时被调用。<br>
     * */
    void onDownloadSuccess(int AppID);

    /**
     * 某个广告安装成功时被调用；
     */
    void onInstallSuccess(int AppID);

    /**
     * Takes no app id, so it concerns the ad set as a whole rather than one entry.
     */
    void onAdsReload();
}
