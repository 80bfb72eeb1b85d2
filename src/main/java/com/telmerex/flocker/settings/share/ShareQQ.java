/*
 * Shares a link-style message to QQ through the Tencent SDK. The constructor builds the SDK
 * objects, and share() packs the stored content into a Bundle and hands a ShareQQRunnable to
 * TaskExecutor. ShareQQListener then turns the SDK's reply into ShareListener calls.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

public final class ShareQQ extends ShareBase {
    QQShare qqShare;
    private Tencent tencent;

    public ShareQQ(Activity activity) {
		super(activity);
		// If SDK setup throws, the error is logged only with debug logging on, and qqShare stays
		// null, which turns share() into a no-op.
		try {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", FLockerApp.appContext);
			qqShare = new QQShare(activity, tencent.getQQToken());
		} catch (Exception e) {
            if (AppFeatures.debugLog) {
                FileLogger.error("Flocker.Share", "new ShareQQ failed:" + e);
            }
		}
	}

    @Override
	public boolean isAvailable() {
		return true;
	}

    @Override
	public void share() {
		if (null != qqShare) {

            Bundle params = new Bundle();
            params.putString("title", title);
            // targetUrl is left out of the Bundle when it is null or empty; the other strings are
            // put even if null.
            if (!TextUtils.isEmpty(targetUrl)) {
                params.putString("targetUrl", targetUrl);
            }
            params.putString("summary", summary);
            params.putString("imageUrl", imageUrl);
            params.putString("appName", activity.getString(R.string.app_name));
            params.putInt("req_type", 1);
            params.putInt("cflag", 0);
            // The SDK call itself happens later, in ShareQQRunnable.run, whenever TaskExecutor
            // runs it.
            TaskExecutor.execute(new ShareQQRunnable(this, params));
        }
	}
}
