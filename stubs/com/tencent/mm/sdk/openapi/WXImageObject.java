/* Stand-in for the WeChat SDK's WXImageObject (outside SDK): a picture sent by its file path. */
package com.tencent.mm.sdk.openapi;

public final class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
