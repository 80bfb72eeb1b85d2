package com.brilezo.lock.prefs;

import android.content.Context;

/** The recommended-apps positions last received from the server (JSON) and their time. */
public class ReappStore extends BasePrefs {
    public ReappStore(Context context) {
        super(context, "reapp_store");
    }

    public long getLastRequestTime() {
        return getLong("request_time", 0L);
    }

    public String getSavedJson() {
        return getString("json", null);
    }

    public void save(long time, String json) {
        editor().putLong("request_time", time).putString("json", json);
        flush();
    }

}
