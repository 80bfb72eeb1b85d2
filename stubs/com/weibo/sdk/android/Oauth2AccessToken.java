/* Stand-in for the Sina Weibo SDK's Oauth2AccessToken (outside SDK): a token and its life in seconds from now. */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
    final String token;
    private long expiresTime;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        try {
            long seconds = Long.parseLong(expiresIn);
            expiresTime = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }
}
