/*
 * Stores scene, guide and help flags in a local preference file and reads scene guide state from
 * the shared FlockerPreferences instance. Each scene-guide getter asks FlockerPreferences for a
 * named key and passes the matching local value as its default. A value written to
 * FlockerPreferences therefore wins, and the local numeric key is only a fallback. The static
 * setters write only to FlockerPreferences and commit at once, and getCodeType turns two
 * FlockerPreferences flags into a code type.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;

/**
 * 情景和密码相关的偏好设置成员对象的各种操作类。<br>
 * 
 */
public final class SceneCodeSettings {
    private PrefStore store;

    public SceneCodeSettings(Context context) {
        store = new PrefStore(context, "LockRmsSet@v03");
    }

    public final void setSceneValue(int index, int value) {
        // The key is 570000 + index; index 0 is the value getShowCount reads, and index 1 lands on
        // 570001, the resume time key.
        store.putInt(570000 + index, value);
    }

    public final void setSceneFlag(int index) {
        // Always stores true at 560000 + index; nothing here stores false at these keys.
        store.putBoolean(560000 + index, true);
    }

    public final int getShowCount() {
        return store.getInt(570000, 0);
    }

    public final void setGuideTimesByKey(String key, int value) {
        // Stored under "521004" + key and read by getIntByKey(String), which defaults to 0.
        store.edit().putInt("521004" + key, value).commit();
    }

    public final int getIntByKey(String key) {
        return store.getPreferences().getInt("521004" + key, 0);
    }

    public final void setFlagByKey(String key, boolean flag) {
        // Stored under "511003" + key; isFlagByKey returns true until false is stored.
        store.edit().putBoolean("511003" + key, flag).commit();
    }

    public final boolean isFlagByKey(String key) {
        return store.getPreferences().getBoolean("511003" + key, true);
    }

    public final void setFlagInt(int flag) {
        store.putInt(541001, flag);
    }

    public final int getFlagInt() {
        return store.getInt(541001, 0);
    }

    public final void setShowChangeHelp(boolean show) {
        store.putBoolean(5510001, show);
    }

    public final boolean isShowChangeHelp() {
        return store.getBoolean(5510001, true);
    }

    public final void setShowDiyHelp(boolean show) {
        store.putBoolean(531003, show);
    }

    public final boolean isShowDiyHelp() {
        return store.getBoolean(531003, true);
    }

    public final void setSpecialMode(boolean specialMode) {
        store.putBoolean(60000000, specialMode);
    }

    public final boolean isSpecialMode() {
        return store.getBoolean(60000000, false);
    }

    public final void setFirstShowTime(long value) {
        store.putLong(680000, value);
    }

    public final long getFirstShowTime() {
        return store.getLong(680000, 0L);
    }

    public final void saveResumeTime(long value) {
        store.putLong(570001, value);
    }

    public final long loadResumeTime() {
        // With no saved value the current time is returned, so time measured from it starts near
        // 0.
        return store.getLong(570001, System.currentTimeMillis());
    }

    public final void setScenePromptShown() {
        // Stores false, so isScenePromptShown returns true before the first call and false
        // afterwards.
        store.putBoolean(521005, false);
    }

    public final boolean isScenePromptShown() {
        return store.getBoolean(521005, true);
    }

    public final boolean isSceneOpen(int sceneid) {
        // A FlockerPreferences value wins; otherwise the local key 511001 + sceneid is used, with
        // default true.
        return FlockerPreferences.getInstance(FLockerApp.appContext).getBoolean(
                "prefs_scene_guide_open_" + sceneid,
                store.getBoolean(511001 + sceneid, true));
    }

    public final boolean isSceneGuideOk(int sceneid) {
        // Reads the key that setSceneCodeGuideOk writes, falling back to local key 58100000 +
        // sceneid.
        return FlockerPreferences.getInstance(FLockerApp.appContext).getBoolean(
                "pref_reset_scene_code_guide_ok_" + sceneid,
                store.getBoolean(58100000 + sceneid));
    }

    public static void setSceneCodeGuideOk(boolean value, int sceneid) {
        FlockerPreferences.getInstance(FLockerApp.appContext).edit().putBoolean(
                "pref_reset_scene_code_guide_ok_" + sceneid, value).commit();
    }

    public static void setSceneGuideOk(boolean value, int sceneid) {
        setSceneCodeGuideOk(value, sceneid);
    }

    public final int getSceneTimes(int sceneid) {
        // Falls back to local key 521002 + sceneid, with default 0.
        return FlockerPreferences.getInstance(FLockerApp.appContext).getInt(
                "prefs_scene_guide_times_" + sceneid,
                store.getInt(521002 + sceneid, 0));
    }

    public final String getSceneCodeGuide(int sceneid, String key) {
        // Only scene 1 with a non-empty key has per-key codes, and any other case returns ""
        // without reading; scene 1 with key "k" reads "pref_reset_scene_code_guide_1_k", falling
        // back to local key 58200001.
        return sceneid != 1 || TextUtils.isEmpty(key) ? ""
                : FlockerPreferences.getInstance(FLockerApp.appContext).getString(
                        "pref_reset_scene_code_guide_" + sceneid + "_" + key,
                        store.getString(58200000 + sceneid, null));
    }

    public static void setSceneCodeGuide(String value, int sceneid) {
        // Writes "pref_reset_scene_code_guide_<sceneid>", the key getSceneCodeGuideDefault reads.
        FlockerPreferences.getInstance(FLockerApp.appContext).edit().putString(
                "pref_reset_scene_code_guide_" + sceneid, value).commit();
    }

    public static void saveSceneCode(String value, int sceneid) {
        setSceneCodeGuide(value, sceneid);
    }

    /** The code (password or pattern) saved for the scene by setSceneCodeGuide. */
    public final String getIntByKey(int sceneid) {
        return getSceneCodeGuideDefault(sceneid);
    }

    public final String getSceneCodeGuideDefault(int sceneid) {
        return FlockerPreferences.getInstance(FLockerApp.appContext).getString(
                "pref_reset_scene_code_guide_" + sceneid,
                store.getString(58200000 + sceneid, null));
    }

    public static void setSceneCodeGuideFor(String value, int sceneid, String key) {
        // Uses the same guard as getSceneCodeGuide, so a write that getter would never read is
        // skipped.
        if (sceneid != 1 || TextUtils.isEmpty(key)) {
            return;
        }
        FlockerPreferences.getInstance(FLockerApp.appContext).edit().putString(
                "pref_reset_scene_code_guide_" + sceneid + "_" + key, value).commit();
    }

    public static int getCodeType() {
        int codeType = 0;
        FlockerPreferences prefs = FlockerPreferences.getInstance(FLockerApp.appContext);
        // The number code is checked first, so with both flags true the result is 1, and with
        // neither it is 0.
        if (prefs.getBoolean("prefs_numbercode_enabled", false)) {
            codeType = 1;
        } else if (prefs.getBoolean("prefs_figurecode_enabled", false)) {
            codeType = 2;
        }
        return codeType;
    }

    /**
     * 关闭偏好设置对象，并将其置空。
     */
    public final void close() {
        // The null check lets close run more than once.
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }

}
