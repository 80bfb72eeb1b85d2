package com.brilezo.lock.prefs;

import android.content.Context;

/** Growth of one plant element: its level, the waterings of this level and the last one. */
public class PlantPrefs extends BasePrefs {
    public PlantPrefs(Context context, String name) {
        super(context, "plant_" + name);
    }

    public int getLevel() {
        return getInt("level", 0);
    }

    public void setLevel(int level) {
        put("level", level);
    }

    public int getWaterCount() {
        return getInt("water_count", 0);
    }

    public void setWaterCount(int count) {
        put("water_count", count);
    }

    public long getLastWaterTime() {
        return getLong("last_water_time", 0L);
    }

    public void setLastWaterTime(long time) {
        put("last_water_time", time);
    }

}
