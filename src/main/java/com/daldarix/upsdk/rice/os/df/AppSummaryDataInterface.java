package com.daldarix.upsdk.rice.os.df;

/**
 * 广告数据回调接口。
 */
public interface AppSummaryDataInterface {

}
