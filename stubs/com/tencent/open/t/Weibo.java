/*
 * Stand-in for the Tencent Open SDK's Weibo (Tencent Weibo, outside SDK): a post is kept in
 * QQShare.SENT ("target" = "tweibo", "summary", "imageUrl") and answered as done; without a session
 * it is answered with an error.
 */
package com.tencent.open.t;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Weibo {
    private final QQToken token;

    public Weibo(Context context, QQToken token) {
        this.token = token;
    }

    public void sendText(String text, IUiListener listener) {
        sendPicText(text, null, listener);
    }

    public void sendPicText(String text, String imagePath, IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError(100030, "not signed in", "no valid session"));
            return;
        }
        Bundle post = new Bundle();
        post.putString("summary", text);
        post.putString("imageUrl", imagePath);
        post.putString("openid", token.openId);
        QQShare.deliver("tweibo", post, listener);
    }
}
