/*
 * Posts text, or text with a local picture, to Tencent Weibo using a session from the Tencent
 * SDK's login. share() posts when a session and open ID are present and otherwise starts login.
 * Login results go to ShareTencentAuthListener and post results to ShareTencentWeiboListener.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.Tencent;

import java.io.File;

public final class ShareTencentWeibo extends ShareBase {
	private boolean authorizing = false;
    public Tencent tencent;

    private Weibo weibo;

    public ShareTencentWeibo(Activity activity) {
		super(activity);
		// If setup fails, the error is only logged with debug logging on, leaving tencent or weibo
		// null.
		try {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", FLockerApp.appContext);
			weibo = new Weibo(activity, tencent.getQQToken());
		} catch (Exception e) {
            if (AppFeatures.debugLog) {
                FileLogger.error("Flocker.Share", "new ShareTencentWeiBo failed:" + e);
            }
		}
	}

    @Override
	public boolean isAvailable() {
		// All three must hold; a valid session with a null open ID counts as unavailable.
		return tencent != null && tencent.isSessionValid() && tencent.getOpenId() != null;
	}

    @Override
	public void share() {
        if (isAvailable()) {
            try {
                // The picture is sent only when the path is non-empty and the file exists;
                // otherwise summary goes out as plain text, and title and targetUrl are never
                // sent.
                if (!TextUtils.isEmpty(imageUrl) && new File(imageUrl).exists()) {
                    weibo.sendPicText(summary, imageUrl, new ShareTencentWeiboListener(this, (byte)0));
                } else {
                    weibo.sendText(summary, new ShareTencentWeiboListener(this, (byte)0));
                }
            } catch (Exception e) {
                if (AppFeatures.debugLog) {
                    FileLogger.error("Flocker.Share", "ShareTencentWeiBo failed:" + e);
                }
            }
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.error("Flocker.Share", "authorize tencent");
            }
            // Login starts only when the session is invalid, so a valid session with a null open
            // ID leads to no call at all.
            if (!tencent.isSessionValid()) {
                authorizing = true;
                tencent.login(activity, "all", new ShareTencentAuthListener(this, (byte)0));
            }
        }
	}

	public void authorize() {
        if (AppFeatures.debugLog) {
            FileLogger.error("Flocker.Share", "authorize tencent");
        }
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", new ShareTencentAuthListener(this, (byte)0));
        }
	}
}
