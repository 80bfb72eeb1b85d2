/* Stand-in for the WeChat SDK's BaseResp (outside SDK): WeChat's answer to a request of the app. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_AUTH_DENIED = -4;
    }
}
