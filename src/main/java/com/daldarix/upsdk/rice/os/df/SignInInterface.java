package com.daldarix.upsdk.rice.os.df;

/**
 * 签到回调监听器。
 */
public interface SignInInterface {

}
