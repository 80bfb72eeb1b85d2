/*
 * Receives callbacks from the WeChat SDK. onCreate builds an IWXAPI and hands it the launching
 * intent, and the SDK then reports back through onReq or onResp on this activity. A successful
 * response sends a share event built from the last share details kept in FlockerPreferences. A
 * denied one is logged, and every path ends by closing the activity.
 */
package com.brilezo.lock.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.lib.log.FileLogger;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The activity passes itself as the handler, so the SDK's callbacks arrive in onReq or
        // onResp below.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK sends statistics. ERR_AUTH_DENIED is logged with the SDK's error text, and
        // every other code is ignored before finish.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                FileLogger.error("FL.WEIXIN", "share failed:" + resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_OK:
                StatisticsReporter.sendEvent(FlockerPreferences.getLastShareSid(),
                        FlockerPreferences.getLastShareCode(), FlockerPreferences.getLastShareWay(),
                        FlockerPreferences.getLastShareFrom());

                break;
            default:
                break;
        }
        finish();
    }

}
