/*
 * Stand-in for the Tencent Open SDK's Tencent (outside SDK): a plain sign-in that signs in the name
 * set in signInName (null: the user cancels), one session per app id; shares are handed to QQShare.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tencent {
    /** The name the next login signs in; null makes the user cancel it. */
    public static String signInName = "standin_user";

    private static final Map<String, QQToken> SESSIONS = new HashMap<String, QQToken>();

    private final QQToken token;

    private Tencent(QQToken token) {
        this.token = token;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        QQToken token = SESSIONS.get(appId);
        if (token == null) {
            token = new QQToken(appId);
            SESSIONS.put(appId, token);
        }
        return new Tencent(token);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.openId;
    }

    /**
     * Signs in signInName and answers {openid, access_token, expires_in}, or cancels without one.
     * As the SDK's sign-in screen does, it answers later, on the main thread.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String name = signInName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    listener.onCancel();
                    return;
                }
                token.openId = name;
                token.accessToken = "token-" + name;
                JSONObject answer = new JSONObject();
                try {
                    answer.put("openid", name).put("access_token", token.accessToken).put("expires_in", "7776000");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    /** Ends the session: the open id and token are forgotten. */
    public void logout(Context context) {
        token.openId = null;
        token.accessToken = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        new QQShare(activity, token).shareToQQ(activity, params, listener);
    }

    /** Answers come at once in this stand-in, so nothing waits for a result here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
