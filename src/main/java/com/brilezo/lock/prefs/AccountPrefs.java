package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * The account of this install on the app's server: user id, activation, session and binding
 * tokens with their times.
 */
public class AccountPrefs extends BasePrefs {
    public AccountPrefs(Context context) {
        super(context, "account_prefs");
    }

    /**
     * @param processName the process the caller runs in; the file is the same for all of
     *            them, the name only marks who wrote last.
     */
    public AccountPrefs(Context context, String processName) {
        this(context);
        put("last_process", processName);
    }

    public boolean isGuideShown() {
        return getBoolean("guide_shown", false);
    }

    public void markGuideShown() {
        put("guide_shown", true);
    }

    public String getUserId() {
        return getString("user_id", "");
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public String getServerUrl() {
        return getString("server_url", "");
    }

    public void setServerUrl(String url) {
        put("server_url", url);
    }

    public boolean isVerified() {
        return getBoolean("verified", false);
    }

    public void setVerified(boolean verified) {
        put("verified", verified);
    }

    public boolean isActivated() {
        return getBoolean("activated", false);
    }

    public void activate() {
        put("activated", true);
    }

    public void setLoginTime(long time) {
        put("login_time", time);
    }

    public void setChannelInfo(String channel) {
        put("channel", channel);
    }

    public String getSessionKey() {
        return getString("session_key", "");
    }

    public void setSessionKey(String key) {
        put("session_key", key);
    }

    public void setCreateTime(long time) {
        put("create_time", time);
    }

    public void setUpdateTime(long time) {
        put("session_expires", time);
    }

    public String getBindPhone() {
        return getString("bind_phone", "");
    }

    public void setBindPhone(String token) {
        put("bind_phone", token);
    }

    public void setExpireTime(long time) {
        put("bind_phone_expires", time);
    }

    public String getBindEmail() {
        return getString("bind_email", "");
    }

    public void setBindEmail(String token) {
        put("bind_email", token);
    }

    public void setRecoverTime(long time) {
        put("bind_email_expires", time);
    }

}
