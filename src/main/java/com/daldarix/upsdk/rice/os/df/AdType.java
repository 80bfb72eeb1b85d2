package com.daldarix.upsdk.rice.os.df;

/**
 * 广告的类型类。
 */
@Deprecated
public class AdType {
}
