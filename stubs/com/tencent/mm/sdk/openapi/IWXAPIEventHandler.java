/* Stand-in for the WeChat SDK's IWXAPIEventHandler (outside SDK): receives a request or a response. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
