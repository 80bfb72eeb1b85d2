/*
 * Stand-in for the Sina Weibo SDK's StatusesAPI (outside SDK): a post is kept in POSTED ({status,
 * image path or null}) and answered with its JSON; without a valid token it is answered with the
 * SDK's error JSON.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatusesAPI {
    public static final List<String[]> POSTED = new ArrayList<String[]>();

    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void update(String status, String lat, String lon, RequestListener listener) {
        upload(status, null, lat, lon, listener);
    }

    public void upload(String status, String imagePath, String lat, String lon, RequestListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new WeiboException("{\"error\":\"expired_token\",\"error_code\":21327}"));
            return;
        }
        synchronized (POSTED) {
            POSTED.add(new String[] {status, imagePath});
        }
        listener.onComplete(new JSONObject(java.util.Collections.singletonMap("text", status)).toString());
    }
}
