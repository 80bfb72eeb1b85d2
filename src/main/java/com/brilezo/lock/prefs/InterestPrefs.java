package com.brilezo.lock.prefs;

import android.content.Context;

/** Version of the interest-apps list last loaded, and when. */
public class InterestPrefs extends BasePrefs {
    public InterestPrefs(Context context) {
        super(context, "interest_prefs");
    }

    public String getVersion() {
        return getString("version", "");
    }

    public void saveVersion(long time, String version) {
        editor().putLong("time", time).putString("version", version);
        flush();
    }

}
