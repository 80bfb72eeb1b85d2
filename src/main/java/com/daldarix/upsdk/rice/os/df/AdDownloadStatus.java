package com.daldarix.upsdk.rice.os.df;

/**
 * 广告的下载状态类。
 */
public class AdDownloadStatus {
}
