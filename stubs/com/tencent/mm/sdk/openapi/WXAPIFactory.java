/*
 * Stand-in for the WeChat SDK's WXAPIFactory (outside SDK): makes the app's handle on WeChat. A sent
 * request is kept in SENT and answered, as WeChat does, by starting <package>.wxapi.WXEntryActivity
 * with errCode 0 (ERR_OK).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    /** Every request handed to WeChat, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (SENT) {
                    SENT.add(req);
                }
                Intent answer = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.putExtra("errCode", BaseResp.ErrCode.ERR_OK);
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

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
