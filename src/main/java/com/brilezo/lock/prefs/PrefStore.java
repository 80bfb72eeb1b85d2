package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preference file of the app with numeric keys: the prefs classes of this package keep
 * their values here. Each put is written at once; edit() gives an editor of the file for
 * batches and string keys.
 */
public final class PrefStore {
    private SharedPreferences preferences;

    @SuppressWarnings("deprecation")
    public PrefStore(Context context, String name) {
        // Several processes of the app share these files, so each store reads the file anew.
        preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public final SharedPreferences getPreferences() {
        return preferences;
    }

    public final SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public final String getString(int key, String defValue) {
        return preferences.getString(String.valueOf(key), defValue);
    }

    public final int getInt(int key, int defValue) {
        return preferences.getInt(String.valueOf(key), defValue);
    }

    public final long getLong(int key, long defValue) {
        return preferences.getLong(String.valueOf(key), defValue);
    }

    public final boolean getBoolean(int key, boolean defValue) {
        return preferences.getBoolean(String.valueOf(key), defValue);
    }

    public final boolean getBoolean(int key) {
        return getBoolean(key, false);
    }

    public final void putString(int key, String value) {
        preferences.edit().putString(String.valueOf(key), value).commit();
    }

    public final void putInt(int key, int value) {
        preferences.edit().putInt(String.valueOf(key), value).commit();
    }

    public final void putLong(int key, long value) {
        preferences.edit().putLong(String.valueOf(key), value).commit();
    }

    public final void putBoolean(int key, boolean value) {
        preferences.edit().putBoolean(String.valueOf(key), value).commit();
    }

    /** Drops the file; the store is not used afterwards. */
    public final void close() {
        preferences = null;
    }

}
