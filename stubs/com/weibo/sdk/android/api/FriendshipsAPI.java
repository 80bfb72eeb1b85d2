/* Stand-in for the Sina Weibo SDK's FriendshipsAPI (outside SDK): a follow is kept in FOLLOWED and answered. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class FriendshipsAPI {
    public static final List<String> FOLLOWED = new ArrayList<String>();

    public FriendshipsAPI(Oauth2AccessToken token) {
    }

    public void create(long uid, String screenName, RequestListener listener) {
        synchronized (FOLLOWED) {
            FOLLOWED.add(uid + ":" + screenName);
        }
        listener.onComplete("{\"id\":" + uid + ",\"screen_name\":\"" + screenName + "\"}");
    }
}
