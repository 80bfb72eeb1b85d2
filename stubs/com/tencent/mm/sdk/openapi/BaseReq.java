/* Stand-in for the WeChat SDK's BaseReq (outside SDK): a request WeChat hands to the app. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
