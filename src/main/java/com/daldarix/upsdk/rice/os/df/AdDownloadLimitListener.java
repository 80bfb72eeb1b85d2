package com.daldarix.upsdk.rice.os.df;

/**
 * 广告下载数量限制的监听接口。
 */
public interface AdDownloadLimitListener {
}
