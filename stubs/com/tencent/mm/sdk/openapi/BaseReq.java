/* Stand-in for the WeChat SDK's BaseReq (outside SDK): a request WeChat hands to the app, or the app to WeChat. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
