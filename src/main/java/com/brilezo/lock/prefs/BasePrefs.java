package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the prefs classes with named keys: one preference file, one pending editor that
 * flush() writes out.
 */
abstract class BasePrefs {
    final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    BasePrefs(Context context, String name) {
        prefs = new PrefStore(context, name).getPreferences();
    }

    final SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    /** Writes the pending changes. */
    public final void flush() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    /** Writes one value at once. */
    final void put(String key, Object value) {
        SharedPreferences.Editor e = editor();
        if (value == null) {
            e.remove(key);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            e.putString(key, value.toString());
        }
        flush();
    }

    final String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    final int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    final long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    final boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
