/* Stand-in for the WeChat SDK's WXAPIFactory (outside SDK): makes the app's handle on WeChat. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null) {
                    return false;
                }
                if (intent.hasExtra("errCode")) {
                    BaseResp resp = new BaseResp() {
                    };
                    resp.errCode = intent.getIntExtra("errCode", 0);
                    resp.errStr = intent.getStringExtra("errStr");
                    handler.onResp(resp);
                } else {
                    handler.onReq(new BaseReq() {
                    });
                }
                return true;
            }
        };
    }
}
