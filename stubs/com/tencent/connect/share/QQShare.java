/*
 * Stand-in for the Tencent Open SDK's QQShare (outside SDK): a share to a QQ chat is kept in SENT
 * (a copy of the params, "target" = "qq") and answered as done, on the main thread as the SDK does.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QQShare {
    /** Every share any of the Tencent stand-ins was handed, oldest first. */
    public static final List<Bundle> SENT = new ArrayList<Bundle>();

    final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        deliver("qq", params, listener);
    }

    public static void deliver(String target, Bundle params, final IUiListener listener) {
        Bundle copy = new Bundle(params);
        copy.putString("target", target);
        synchronized (SENT) {
            SENT.add(copy);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onComplete(new JSONObject());
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }
}
