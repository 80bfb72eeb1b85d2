/*
 * Shares to Qzone through the Tencent SDK with the same flow as the QQ target. The constructor
 * builds the SDK objects, and share() packs the content into a Bundle. ShareQzoneRunnable makes
 * the SDK call on TaskExecutor, and ShareQzoneListener maps the replies.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.os.Bundle;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public final class ShareQzone extends ShareBase {
    QzoneShare qzoneShare;
    private Tencent tencent;

    public ShareQzone(Activity activity) {
		super(activity);
		// A setup failure is logged only with debug logging on and leaves qzoneShare null, so
		// share() then does nothing.
		try {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", FLockerApp.appContext);
			qzoneShare = new QzoneShare(activity, tencent.getQQToken());
		} catch (Exception e) {
            if (AppFeatures.debugLog) {
                FileLogger.error("Flocker.Share", "new ShareQQSpace failed:" + e);
            }
		}
	}

    @Override
	public boolean isAvailable() {
		return true;
	}

    @Override
	public void share() {
		if (null != qzoneShare) {
			Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            // Unlike the QQ target, targetUrl is put even when empty, and no app name is added.
            params.putString("targetUrl", targetUrl);
            // The image goes in as a one-element list under "imageUrl"; with a null path the key
            // is absent.
            if (imageUrl != null) {
	        	ArrayList<String> imageUrls = new ArrayList<String>(1);
	        	imageUrls.add(imageUrl);
				params.putStringArrayList("imageUrl", imageUrls);
            }
            TaskExecutor.execute(new ShareQzoneRunnable(this, params));
        }
	}
}
