package com.brilezo.lock.prefs;

import android.content.Context;

import com.brilezo.lock.R;

/**
 * The QQ Music update the server offers and the state of its download: 0 nothing, 1
 * downloading, 2 downloaded (ready to install).
 */
public class DownloadStats extends BasePrefs {
    /** Package the update installs when the server named none. */
    private static final String DEFAULT_PACKAGE = "com.tencent.qqmusic";
    private final Context context;

    public DownloadStats(Context context) {
        super(context, "qq_update");
        this.context = context.getApplicationContext();
    }

    public int getState() {
        return getInt("state", 0);
    }

    public void setState(int state) {
        put("state", state);
    }

    /** Time the current state was reached. */
    public void setTime(long time) {
        put("state_time", time);
    }

    /** Key of the download task of the update. */
    public String getKey() {
        return "qq_update_" + getString(context.getString(R.string.qqvesioncode), "0");
    }

    public long getDownloadedSize() {
        return getLong("downloaded_size", 0L);
    }

    public void setDownloadedSize(long size) {
        put("downloaded_size", size);
    }

    public long getTotalSize() {
        return getLong("total_size", 0L);
    }

    public void setTotalSize(long size) {
        put("total_size", size);
    }

    public String getPackageName() {
        return getString("package_name", DEFAULT_PACKAGE);
    }

    public void setPackageName(String packageName) {
        put("package_name", packageName);
    }

    public String getTargetPackage(Context context) {
        return getPackageName();
    }

    /** Version code of the offered update, as a decimal string. */
    public String getTargetVersion(Context context) {
        return getValue(context.getString(R.string.qqvesioncode));
    }

    /** A value of the offer stored under the key, "0" when missing. */
    public String getValue(String key) {
        return getString(key, "0");
    }

    public void setVersionCode(String code) {
        put(context.getString(R.string.qqvesioncode), code);
    }

    public void setNeedUpdateCode(String code) {
        put("need_update_code", code);
    }

    public String getVersionName() {
        return getString("version_name", "");
    }

    public void setVersionName(String name) {
        put("version_name", name);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setUpdateInfo(String info) {
        put("update_info", info);
    }

    public void setNewUserTitle(String title) {
        put("new_user_title", title);
    }

    public void setNewUserInfo(String info) {
        put("new_user_info", info);
    }

    public void setDownUrl(String url) {
        put("down_url", url);
    }

    public void setFileSize(long size) {
        put("file_size", size);
    }

    /** Time of the last check of the server for an update. */
    public long getLastCheckTime() {
        return getLong("update_time", 0L);
    }

    public void setUpdateTime(long time) {
        put("update_time", time);
    }

    /** Forgets the download (state, sizes and time); the offer stays. */
    public void clear() {
        editor().remove("state").remove("state_time").remove("downloaded_size").remove("total_size");
        flush();
    }

}
