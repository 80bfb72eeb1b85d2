package com.brilezo.lock.prefs;

import android.content.Context;

/** Times of the sync of the scene states with the server. */
public class SceneSyncPrefs extends BasePrefs {
    public SceneSyncPrefs(Context context) {
        super(context, "scene_sync");
    }

    /** Time of the last sync that succeeded. */
    public long getLastSyncTime() {
        return getLong("last_sync_time", 0L);
    }

    public void setLastSyncTime(long time) {
        editor().putLong("last_sync_time", time);
    }

    /** Records that the sync was checked now. */
    public void markUpdated() {
        put("last_check_time", System.currentTimeMillis());
    }

}
