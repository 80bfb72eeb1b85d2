package com.brilezo.lock.sync;

/**
 * 网络请求返回结果回调
 *
 */
public interface ResultCallback {
    /**
     * 返回结果会执行此方法回调
     */
    void onSuccess(Object result);

    /**
     * http请求的返回结果异常
     */
    void onFailure(Object result);

    /**
     * http请求发生异常
     */
    void onException(Exception ex);

}
