/* Stand-in for the WeChat SDK's SendMessageToWX (outside SDK): the request that sends a message to a chat or the timeline. */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0 a chat, 1 the timeline. */
        public int scene;
    }
}
