/*
 * Handles the Sina Weibo login result for ShareSina. On success it saves the token and expiry,
 * rebuilds the owner's access token from them, notifies the listener, then resumes a follow that
 * was waiting on login. Errors become onAuthError with a localized prefix, and cancel reports
 * nothing.
 */
package com.telmerex.flocker.settings.share;

import android.os.Bundle;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

final class ShareSinaAuthListener implements WeiboAuthListener {
    final ShareSina shareSina;

    ShareSinaAuthListener(ShareSina shareSina) {
        this.shareSina = shareSina;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onComplete(Bundle values) {
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        // Both values are committed before the token is rebuilt, because it is read back through
        // SinaPrefs from these same keys.
        FlockerUtils.getPrefs(shareSina.activity).edit().putString("sina_expires_in", expires_in).commit();
        FlockerUtils.getPrefs(shareSina.activity).edit().putString("sina_token", token).commit();

        shareSina.accessToken = new Oauth2AccessToken(SinaPrefs.getToken(shareSina.activity), SinaPrefs.getExpiresIn(shareSina.activity));
        if (shareSina.listener != null) {
            shareSina.listener.onAuthorized();
        }
        if (shareSina.pendingFollow) {
            // The flag is cleared before retrying; if follow() still finds no valid session, it
            // sets the flag again and restarts login.
            shareSina.pendingFollow = false;
            shareSina.follow(shareSina.followUid, shareSina.followScreenName);
        }
    }

    @Override
    public final void onError(WeiboDialogError e) {
        String error = shareSina.activity.getString(R.string.share_sina_err_auth)+e.getMessage();
        if (shareSina.listener != null) {
            shareSina.listener.onAuthError(error);
        }
    }

    @Override
    public final void onWeiboException(WeiboException e) {
        String error = shareSina.activity.getString(R.string.share_sina_err_auth)+e.getMessage();
        if (shareSina.listener != null) {
            shareSina.listener.onAuthError(error);
        }
    }
}
