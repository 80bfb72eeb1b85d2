package com.brilezo.lock.prefs;

import android.content.Context;

import com.telmerex.flocker.common.FlockerPreferences;

/**
 * State of the DIY editor: paging of the widget categories, request times of the font and
 * category lists, the number-lock guide and whether the DIY configs were imported.
 */
public class DiyPrefs extends BasePrefs {
    /** Uses the application context the app's settings were opened with. */
    public DiyPrefs() {
        this(FlockerPreferences.currentContext());
    }

    public DiyPrefs(Context context) {
        super(context, "diy_prefs");
    }

    /** Pages of the category loaded so far, 1 before the first. */
    public int getCategoryCountOrOne(String category) {
        return getInt("category_count_" + category, 1);
    }

    /** Pages the category has on the server, 1 before the first request. */
    public int getCategoryCount(String category) {
        return getInt("category_version_" + category, 1);
    }

    public void setCategoryCount(String category, int count) {
        put("category_count_" + category, count);
    }

    public void setCategoryVersion(String category, int version) {
        put("category_version_" + category, version);
    }

    public long getCategoryTime(String category) {
        return getLong("category_time_" + category, 0L);
    }

    public void setCategoryTime(String category, long time) {
        put("category_time_" + category, time);
    }

    /** Last request of the online font list. */
    public long getLastRequestTime() {
        return getLong("font_request_time", 0L);
    }

    public void setLastRequestTime(long time) {
        put("font_request_time", time);
    }

    /** Last request of the widget category list. */
    public long getLastRequestCategorysTime() {
        return getLong("category_request_time", 0L);
    }

    public void setLastRequestCategorysTime(long time) {
        put("category_request_time", time);
    }

    public boolean isSplashShown() {
        return getBoolean("number_lock_splash_shown", false);
    }

    public void setSplashShown(boolean shown) {
        put("number_lock_splash_shown", shown);
    }

    /** The DIY configs of the storage were imported. */
    public boolean isLockEnabled() {
        return getBoolean("configs_imported", false);
    }

    public void enableLock() {
        put("configs_imported", true);
    }

}
