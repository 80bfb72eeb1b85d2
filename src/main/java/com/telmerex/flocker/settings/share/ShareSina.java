/*
 * Posts a status to Sina Weibo, with or without a local image, and can follow a user. It is also
 * the RequestListener for those API calls. Every isAvailable() call rebuilds the access token from
 * saved preferences, and share() and follow() use that token right after. Without a valid session,
 * follow() records its arguments and starts authorization, and ShareSinaAuthListener retries the
 * follow once the token is saved.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.function.json.ShareSinaErrorData;
import com.telmerex.lib.log.FileLogger;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

public final class ShareSina extends ShareBase implements RequestListener {
    private StatusesAPI statusesApi;
    private Weibo weibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.sina.com");
    /**
     * Set by follow() when login is needed; ShareSinaAuthListener clears it and retries the follow
     * after a successful login.
     */
    boolean pendingFollow;

    long followUid;

    String followScreenName;
    Oauth2AccessToken accessToken;
    private FriendshipsAPI friendshipsApi;
    private boolean pendingShare;

    public ShareSina(Activity activity) {
		super(activity);
	}
	
    @Override
	public boolean isAvailable() {
		// Replaces accessToken as a side effect, and share() and follow() build their API objects
		// from it, so this call must come first.
		accessToken = new Oauth2AccessToken(SinaPrefs.getToken(activity), SinaPrefs.getExpiresIn(activity));
        return accessToken.isSessionValid();
	}

    public void authorize() {
        weibo.authorize(activity, new ShareSinaAuthListener(this));
    }
	
    @Override
	public void share() {
        if (isAvailable()) {
            statusesApi = new StatusesAPI(accessToken);
            if (activity != null) {
                // For shareType 0 or 2 the URL is appended to the summary with no separator.
                // Example: summary "Look " with targetUrl "u" gives "Look u", and with a
                // shareScene other than 4 and app name "X" that becomes "Look u @X". The summary
                // field itself changes, so a second share() after one setContent appends again.
                if ((shareType == 0 || 2 == shareType) && !TextUtils.isEmpty(this.targetUrl)) {
                    summary = summary + this.targetUrl;
                }
                if (4 != shareScene) {
                	summary = summary + " @" + activity.getString(R.string.app_name);
                }
            }


            File file = null;
            if (!TextUtils.isEmpty(imageUrl)) {
                file = new File(imageUrl);
            }
            try {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("Flocker.Share", "share sina content:"+ summary);
                }
                // The image is uploaded only if the path names an existing file; otherwise only
                // text is posted. An exception here is printed and no listener call is made.
                if (file != null && file.exists()) {
                    statusesApi.upload(summary, imageUrl, "0", "0", this);
                } else {
                    statusesApi.update(summary, "0", "0", this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pendingShare = true;
            authorize();
        }
	}

	public void follow(long uid, String screenName) {
        this.followUid = uid;
        this.followScreenName = screenName;
        if (isAvailable()) {
            friendshipsApi = new FriendshipsAPI(accessToken);
            try {
                friendshipsApi.create(uid, screenName, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pendingFollow = true;
            authorize();
        }
	}
    
	
	@Override
	public void onComplete(String response) {
		if (listener != null) {
			listener.onShareSuccess();
		}
	}

	@Override
	public void onError(WeiboException e) {
		Gson gson = new Gson();
		
        try {
			// The exception message is parsed as a JSON error body. Gson returns null for a null
			// or empty message, which is reported as "". Text that is not JSON makes the parser's
			// own message the one reported.
			ShareSinaErrorData responseData = gson.fromJson(e.getMessage(), ShareSinaErrorData.class);
            if (listener != null) {
				listener.onShareError(responseData != null ? responseData.error : "");
			}
		} catch (JsonParseException e1) {
            if (listener != null) {
                listener.onShareError(e1.getMessage());
            }
        }
		
	}

	@Override
	public void onIOException(IOException e) {
		Gson gson = new Gson();
		
        // Parsed the same way as in onError.
        try {
            ShareSinaErrorData responseData = gson.fromJson(e.getMessage(), ShareSinaErrorData.class);
            if (listener != null) {
                listener.onShareError(responseData != null ? responseData.error : "");
            }
        } catch (JsonParseException e1) {
            if (listener != null) {
                listener.onShareError(e1.getMessage());
            }
        }
	}
}
