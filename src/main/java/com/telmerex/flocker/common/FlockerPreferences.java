package com.telmerex.flocker.common;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.brilezo.lock.prefs.AccountPrefs;
import com.telmerex.flocker.common.provider.SettingsColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's settings as a SharedPreferences. Values are kept as strings in a cache that the
 * subclass fills from its store and writes back in commitChanges, so that every process of the
 * app reads the same settings. The static helpers read the keys the settings screens write.
 */
public abstract class FlockerPreferences implements SharedPreferences {
    /** Separator of the entries of a string set stored as one value. */
    private static final String SET_SEPARATOR = "\n";

    private static FlockerPreferences instance;

    protected Context appContext;
    /** name to value; replaced whole, never edited in place. */
    protected volatile Map<String, String> cache;
    protected volatile boolean providerReady;
    protected ContentProviderClient providerClient;
    /** The name and value columns of the settings table. */
    protected final String[] columnNames = new String[] {"name", "value"};

    private final List<OnSharedPreferenceChangeListener> listeners =
            new CopyOnWriteArrayList<OnSharedPreferenceChangeListener>();

    protected FlockerPreferences() {
    }

    /** Uri of one setting, the one a change of that setting is notified on. */
    protected abstract Uri getUri(String key);

    /** Writes the cached values of the keys to the store and empties the list. */
    protected abstract boolean commitChanges(List<String> changedKeys);

    /** The cached value of the key, or null when it is not set. */
    protected abstract String getRawValue(String key);

    /** The settings of the app; created on first use (and anew for a new application). */
    public static synchronized FlockerPreferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || (app != null && instance.appContext != app)) {
            instance = new SettingsDatabase(context);
        }
        return instance;
    }


    /** The Uri a ContentObserver watches for changes of one setting. */
    public static Uri getUri(Context context, String key) {
        return Uri.withAppendedPath(SettingsColumns.contentUri, key);
    }

    /** The instance made by the first getInstance; the helpers without a Context need one. */
    private static synchronized FlockerPreferences current() {
        return instance;
    }

    /** Application context of the settings, null before the first getInstance. */
    public static synchronized Context currentContext() {
        return instance != null ? instance.appContext : null;
    }

    private static boolean readBoolean(String key, boolean defValue) {
        FlockerPreferences prefs = current();
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
    }

    private static String readString(String key, String defValue) {
        FlockerPreferences prefs = current();
        return prefs != null ? prefs.getString(key, defValue) : defValue;
    }

    // ---- lock screen ----

    public static boolean isFlockerEnabled() {
        return readBoolean("prefs_flocker_enabled", true);
    }

    public static void enableFlocker(Context context) {
        getInstance(context).edit().putBoolean("prefs_flocker_enabled", true).commit();
    }



    /** The user accepted the guide that turns the lock screen on. */
    public static void markGuideAccepted(Context context) {
        enableFlocker(context);
    }

    public static boolean isSoundEnabled() {
        return readBoolean("prefs_sound_enabled", true);
    }

    public static boolean isVibrateEnabled() {
        return readBoolean("prefs_vibrate_enabled", true);
    }

    public static boolean isLockVolumeEnabled() {
        return readBoolean("prefs_lockvolume_enabled", false);
    }

    public static boolean isEmergencyUnlockEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_emeryunlock_enabled", true);
    }

    public static boolean isChangeSceneEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_changescene_enabled", true);
    }

    public static boolean isShowWeatherEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_showweather_enabled", true);
    }

    public static boolean isPrintEnabled(Context context) {
        return isShowWeatherEnabled(context);
    }

    /** Temperatures in degrees Celsius. */
    public static boolean isWeatherFormatDu(Context context) {
        return getInstance(context).getBoolean("prefs_weather_format_du", true);
    }

    public static String getCityName(Context context) {
        return getInstance(context).getString("prefs_city_name", "");
    }

    /** Option of the pull-down menu, a decimal number. */
    public static String getPulldownMenuList(Context context) {
        return getInstance(context).getString("prefs_pulldown_menu_list",
                AppFeatures.defaultPulldownMenuList);
    }

    /** Side-bar functions, comma separated ids. */
    public static String getFunctionSelect(Context context) {
        return getInstance(context).getString("prefs_function_select",
                AppFeatures.defaultFunctions);
    }

    public static boolean isSideFunctionEnabled() {
        return readBoolean("prefs_sidefunction_enabled", true);
    }

    public static boolean isSideAppEnabled() {
        return readBoolean("prefs_sideapp_enabled", true);
    }

    public static boolean isFirstCheckFastApp() {
        return readBoolean("prefs_first_check_fast_app", true);
    }

    public static void disableFirstCheckFastApp(Context context) {
        getInstance(context).edit().putBoolean("prefs_first_check_fast_app", false).commit();
    }

    public static boolean isDeskspriteEnabled() {
        return readBoolean("prefs_desksprite_enabled", false);
    }

    public static int getDeskspriteChoice() {
        try {
            return Integer.parseInt(readString("prefs_desksprite_choice_list", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isWaterfallFlowEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_popular_apps_enabled", true);
    }

    // ---- codes and scenes ----

    /** "1" shows the line of the figure code, "2" hides it. */
    public static boolean isShowLineList(Context context) {
        return "1".equals(getInstance(context).getString("prefs_figure_showline_list", "2"));
    }

    public static boolean isShowSceneLine(Context context) {
        return getInstance(context).getBoolean("pref_show_scene_line", true);
    }

    public static boolean isShowSceneDiy(Context context) {
        return getInstance(context).getBoolean("pref_show_scene_diy", true);
    }

    public static boolean isSceneChannelSaved(int sceneId) {
        return readBoolean("pref_save_scene_channel_" + sceneId, false);
    }

    // ---- notifications ----

    public static boolean isNotificationEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_showreadsms_enabled", false);
    }

    /** Packages whose notifications show on the lock screen, comma separated. */
    public static String getNotificationApps(Context context) {
        return getInstance(context).getString("prefs_notification_apps", "");
    }

    public static int getNotificationAppNumber(Context context) {
        return getInstance(context).getInt("prefs_notification_app_number", 0);
    }

    public static void saveNotificationApps(Context context, String packages, int count) {
        getInstance(context).edit().putString("prefs_notification_apps", packages)
                .putInt("prefs_notification_app_number", count).commit();
    }

    // ---- night and network ----

    public static boolean isDeepNightEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_deepnight_enabled", false);
    }


    /** "hour,minute" */
    public static String getNightStartTime(Context context) {
        return getInstance(context).getString("prefs_night_starttime", "23,0");
    }

    /** "hour,minute" */
    public static String getNightEndTime(Context context) {
        return getInstance(context).getString("prefs_night_endtime", "8,0");
    }

    /** Low-storage protection: no network use while storage is low. */
    public static boolean isCloseNetEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_closetnet_enabled", false);
    }

    public static boolean isLowStorageCheckEnabled(Context context) {
        return isCloseNetEnabled(context);
    }

    /** Low-storage protection: no sounds while storage is low. */
    public static boolean isCloseSoundEnabled(Context context) {
        return getInstance(context).getBoolean("prefs_closetsound_enabled", false);
    }

    /** Downloads only over Wi-Fi. */
    public static boolean isConnectByWifi(Context context) {
        return getInstance(context).getBoolean("prefs_connbywifi_enabled", false);
    }


    // ---- user and sharing ----

    public static String getUserName() {
        return readString("key_pref_user_name", "");
    }

    public static void saveUserName(Context context, String name) {
        getInstance(context).edit().putString("key_pref_user_name", name).commit();
    }

    /** The user id of the signed-in account, empty without one. */
    public static String getShareCodeFromAccount() {
        FlockerPreferences prefs = current();
        if (prefs == null) {
            return "";
        }
        AccountPrefs account = new AccountPrefs(prefs.appContext);
        String userId = account.getUserId();
        account.flush();
        return userId == null ? "" : userId;
    }

    public static long getLastShareSid() {
        FlockerPreferences prefs = current();
        return prefs != null ? prefs.getLong("key_pref_last_share_sid", 0L) : 0L;
    }

    public static String getLastShareCode() {
        return readString("key_pref_last_share_code", "");
    }

    public static int getLastShareWay() {
        FlockerPreferences prefs = current();
        return prefs != null ? prefs.getInt("key_pref_last_share_way", 0) : 0;
    }

    public static int getLastShareFrom() {
        FlockerPreferences prefs = current();
        return prefs != null ? prefs.getInt("key_pref_last_share_from", 0) : 0;
    }

    // ---- SharedPreferences ----

    @Override
    public Map<String, ?> getAll() {
        getRawValue("");
        return new HashMap<String, String>(cache);
    }

    @Override
    public String getString(String key, String defValue) {
        String value = getRawValue(key);
        return value != null ? value : defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        String value = getRawValue(key);
        if (value == null) {
            return defValues;
        }
        Set<String> values = new HashSet<String>();
        if (value.length() > 0) {
            values.addAll(Arrays.asList(value.split(SET_SEPARATOR)));
        }
        return values;
    }

    @Override
    public int getInt(String key, int defValue) {
        String value = getRawValue(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        String value = getRawValue(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        String value = getRawValue(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = getRawValue(key);
        if (value == null) {
            return defValue;
        }
        // Values written by other stores may be "1"/"0".
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    @Override
    public boolean contains(String key) {
        return getRawValue(key) != null;
    }

    @Override
    public Editor edit() {
        return new SettingsEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    /** Collects changes; commit puts them in the cache, then writes the changed keys out. */
    private final class SettingsEditor implements Editor {
        /** key to new value; a null value removes the key. */
        private final Map<String, String> changes = new LinkedHashMap<String, String>();
        private boolean clear;

        @Override
        public Editor putString(String key, String value) {
            synchronized (this) {
                changes.put(key, value);
            }
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            return putString(key, values == null ? null : TextUtils.join(SET_SEPARATOR, values));
        }

        @Override
        public Editor putInt(String key, int value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor putLong(String key, long value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor putFloat(String key, float value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public Editor remove(String key) {
            return putString(key, null);
        }

        @Override
        public Editor clear() {
            synchronized (this) {
                clear = true;
            }
            return this;
        }

        @Override
        public boolean commit() {
            List<String> changedKeys = new ArrayList<String>();
            List<String> notified;
            boolean result;
            synchronized (FlockerPreferences.this) {
                Map<String, String> next = new HashMap<String, String>(cache);
                synchronized (this) {
                    if (clear) {
                        changedKeys.addAll(next.keySet());
                        next.clear();
                        clear = false;
                    }
                    for (Map.Entry<String, String> change : changes.entrySet()) {
                        String key = change.getKey();
                        String value = change.getValue();
                        String old = next.get(key);
                        if (value == null) {
                            if (!next.containsKey(key)) {
                                continue;
                            }
                            next.remove(key);
                        } else {
                            if (value.equals(old)) {
                                continue;
                            }
                            next.put(key, value);
                        }
                        if (!changedKeys.contains(key)) {
                            changedKeys.add(key);
                        }
                    }
                    changes.clear();
                }
                if (changedKeys.isEmpty()) {
                    return true;
                }
                cache = next;
                notified = new ArrayList<String>(changedKeys);
                // Written under the lock the loader takes, so no reload reads the store in between.
                result = commitChanges(changedKeys);
            }
            for (String key : notified) {
                for (OnSharedPreferenceChangeListener listener : listeners) {
                    listener.onSharedPreferenceChanged(FlockerPreferences.this, key);
                }
            }
            return result;
        }

        @Override
        public void apply() {
            commit();
        }
    }
}
