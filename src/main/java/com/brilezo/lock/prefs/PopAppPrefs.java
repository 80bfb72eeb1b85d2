package com.brilezo.lock.prefs;

import android.content.Context;

/** Time of the last sync of the popular apps list. */
public class PopAppPrefs extends BasePrefs {
    public PopAppPrefs(Context context) {
        super(context, "pop_app_prefs");
    }

    public long getLastSyncTime() {
        return getLong("last_sync_time", 0L);
    }

}
