/* Stand-in for the WeChat SDK's IWXAPI (outside SDK): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /**
     * Hands what WeChat sent with the intent to the handler: an answer (an intent carrying
     * "errCode", and "errStr") goes to onResp, anything else to onReq.
     *
     * @return false when the intent is null
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean registerApp(String appId);

    /**
     * Hands a request to WeChat: kept in WXAPIFactory.SENT; WeChat then answers the app's
     * wxapi.WXEntryActivity with errCode ERR_OK.
     */
    boolean sendReq(BaseReq req);
}
