/* Stand-in for the Tencent Open SDK's QQToken (outside SDK): the signed-in session the share classes are built with. */
package com.tencent.connect.auth;

public final class QQToken {
    /** The app id, and the open id once signed in (null before). */
    public final String appId;
    public String openId;
    public String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null;
    }
}
