/*
 * Sends the stored content to WeChat as either an image or a web page through WeixinUtil. share()
 * first checks that the WeChat app is installed, then picks the image or web-page path from
 * shareType and shareScene. One setTimeline() call sends every later share from this instance to
 * scene 1; otherwise scene 0 is used.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public final class ShareWeixin extends ShareBase {
    private IWXAPI wxApi;
    private boolean timeline;

    public ShareWeixin(Activity activity) {
        super(activity);
        // The API is created with signature checking off and registered under the same app ID
        // before any share.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID",
        		false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final void share() {
        if (! PackageUtils.isInstalled(activity, "com.tencent.mm")) {
            DialogHelper.showToastResource(activity, R.string.share_wx_not_installed);
            return;
        }

        // 图片分享：类型 1，或类型 0 且场景不是 4
        if (1 == shareType || (0 == shareType && 4 != shareScene)) {
            if (AppFeatures.debugLog) {
                FileLogger.debug("Flocker.Share", "share wx image"+imageUrl);
            }
            // A missing image file ends the share with a toast; this branch tries no text-only
            // fallback.
            if (!new File(imageUrl).exists()) {
                if (AppFeatures.debugLog) {
                    FileLogger.error("Flocker.Share", "show wx image failed: file not found");
                }
                DialogHelper.showToastResource(activity, R.string.share_wx_fail_image_not_exist);
                return;
            }

            WeixinUtil.shareImage(wxApi, imageUrl, timeline ? 1 : 0);
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.debug("Flocker.Share", "share wx url:" + targetUrl+",content:"+summary);
            }
            try {
                Bitmap bitmap = null;
                // The thumbnail is optional: with no file at imageUrl, bitmap stays null and the
                // page is sent without one. Throwable is caught, so decoding errors, including
                // running out of memory, are only logged.
                File file = new File(imageUrl);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(imageUrl);
                }
                WeixinUtil.shareWebpage(wxApi, targetUrl, title, summary, bitmap, timeline ? 1 : 0);
            } catch (Throwable e) {
                if (AppFeatures.debugLog) {
                    FileLogger.error("Flocker.Share", "show wx url failed:" + e);
                }
            }
        }
    }

    public final void setTimeline() {
        timeline = true;
    }
}
