/*
 * Callback contract through which a finished AppDetailObject is handed to an implementer.
 */
package com.daldarix.upsdk.rice.os.df;

/**
 * 广告详细信息的回调接口。
 */
public interface AppDetailDataInterface {
    void onAppDetailResult(AppDetailObject ado);
}
