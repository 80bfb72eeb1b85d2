package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * The newest app version the version check found (name, number, notes, download url and size,
 * whether to update and whether it is forced), its download, and download states by
 * notification id: 0 idle, 2 downloading, 3 failed, 4 finished.
 */
public class UpdateTimer extends BasePrefs {
    public UpdateTimer(Context context) {
        super(context, "version_update");
    }

    public void setVersionName(String name) {
        put("version_name", name);
    }

    public String getVersionName(int notificationId) {
        return getString("version_name", "");
    }

    public void setInstruction(String text) {
        put("instruction", text);
    }

    /** Release notes of the new version. */
    public String getUpdateContent(int notificationId) {
        return getString("instruction", "");
    }

    public long getVersionNumber(long defValue) {
        return getLong("version_number", defValue);
    }

    public void setVersionNumber(long number) {
        put("version_number", number);
    }

    public void setDownUrl(String url) {
        put("down_url", url);
    }

    public String getDownloadUrl(int notificationId) {
        return getString("down_url", "");
    }

    public void setFileSize(long size) {
        put("file_size", size);
    }

    public void setNeedUpdate(boolean need) {
        put("need_update", need);
    }

    public void setForceUpdate(boolean force) {
        put("force_update", force);
    }

    /** An update is offered. */
    public boolean shouldShowUpdate() {
        return getBoolean("need_update", false);
    }

    /** The offered update is forced: the app may not go on without it. */
    public boolean isLimited() {
        return getBoolean("need_update", false) && getBoolean("force_update", false);
    }

    public void setDownloadedSize(long size) {
        put("downloaded_size", size);
    }

    public void setProgress(int percent) {
        put("progress", percent);
    }

    public void setDownloadState(int notificationId, int state) {
        put("state_" + notificationId, state);
    }

    public int getDownloadState(int notificationId) {
        return getInt("state_" + notificationId, 0);
    }

    /** Time the user last put the update off. */
    public void setTimestamp(long time) {
        put("timestamp", time);
    }

    public long getLastCheckTime() {
        return getLong("timestamp", 0L);
    }

    /** Size of the offered update's file. */
    public long getSize(int notificationId) {
        return getLong("file_size", 0L);
    }

}
