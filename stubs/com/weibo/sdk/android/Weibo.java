/*
 * Stand-in for the Sina Weibo SDK's Weibo (outside SDK): a plain sign-in that signs in the name set
 * in signInName (null: the user cancels) and answers access_token, expires_in, uid and userName.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
    /** The name the next sign-in signs in; null makes the user cancel it. */
    public static String signInName = "standin_user";

    private static Weibo instance;

    private Weibo() {
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        return instance;
    }

    /** As the SDK's sign-in dialog does, it answers later, on the main thread. */
    public void authorize(Activity activity, final WeiboAuthListener listener) {
        final String name = signInName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("access_token", "token-" + name);
                values.putString("expires_in", "157679999");
                values.putString("uid", String.valueOf(Math.abs(name.hashCode())));
                values.putString("userName", name);
                listener.onComplete(values);
            }
        });
    }
}
