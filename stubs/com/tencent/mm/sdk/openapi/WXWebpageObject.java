/* Stand-in for the WeChat SDK's WXWebpageObject (outside SDK): a link card. */
package com.tencent.mm.sdk.openapi;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
