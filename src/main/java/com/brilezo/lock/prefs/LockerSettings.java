package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * Wallpaper settings of one scene: how and how often its wallpaper changes, the DIY
 * wallpaper mode and the time of the last change.
 */
public class LockerSettings extends BasePrefs {
    private final String suffix;

    public LockerSettings(Context context, int sceneId) {
        super(context, "locker_settings");
        suffix = "_" + sceneId;
    }

    /** Scene change mode (0 off). */
    public int getChangeMode() {
        return getInt("change_mode" + suffix, 0);
    }

    public void setChangeMode(int mode) {
        put("change_mode" + suffix, mode);
    }

    public void setChangeTime(long time) {
        put("change_time" + suffix, time);
    }

    /** Wallpaper change mode: 0 never, 1 once a day, 2 on every show. */
    public int getImageChangeMode() {
        return getInt("image_change_mode" + suffix, 0);
    }

    public void setImageChangeMode(int mode) {
        put("image_change_mode" + suffix, mode);
    }

    public void setImageChangeTime(long time) {
        put("image_change_time" + suffix, time);
    }

    /** The wallpaper panel's tab choice: the wallpaper change mode, under its key. */
    public int getSelectType() {
        return getImageChangeMode();
    }

    public void setSelectType(int type) {
        setImageChangeMode(type);
    }

    public long getLastSwitchTime() {
        return getLong("last_switch_time" + suffix, 0L);
    }

    public void setLastSwitchTime(long time) {
        put("last_switch_time" + suffix, time);
    }

}
