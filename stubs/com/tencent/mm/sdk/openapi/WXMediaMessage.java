/* Stand-in for the WeChat SDK's WXMediaMessage (outside SDK): a message with its media object and thumbnail. */
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
