package com.daldarix.upsdk.rice.os.df;

/**
 * 通知客户端，“分享自己”广告数据请求完毕。
 */
public interface OnRequestShareAdObjectListListener {
}
