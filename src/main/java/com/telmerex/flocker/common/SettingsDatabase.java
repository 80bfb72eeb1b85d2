/*
 * Keeps an in-memory map of setting names to string values, loaded from the settings content
 * provider and written back to it in bulk. The constructor loads the map at once and then
 * registers a SettingsObserver, whose change callbacks call reloadAsync. reloadAsync clears
 * providerReady under this object's lock so that a SettingsLoader thread reruns loadSettings.
 * getRawValue compares a local version counter with the system setting flocker_settings_version
 * and schedules a reload when they differ.
 */
package com.telmerex.flocker.common;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.telmerex.flocker.common.provider.SettingsColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings implementation that stores its data through the settings content provider.
 */
public final class SettingsDatabase extends FlockerPreferences {
    /**
     * Local version counter: commitChanges adds one per key it sends, and getRawValue overwrites
     * it with the system value when they differ.
     */
    private long settingsVersion = 0;

    /**
     * Construct SettingsDatabase.
     *
     * @param context Context for accessing the content provider
     */
    protected SettingsDatabase(final Context context) {
        appContext = context.getApplicationContext();
        Log.i("FL.Database", "Settings saved in own database");
        providerReady = false;
        cache = null; // Will cause the cache to get reset
        // Runs on the calling thread before the observer exists, so the first read already has a
        // map, empty if loading fails.
        loadSettings();
        // Also observes descendant URIs, so changes at the per-key URIs from getUri trigger a
        // reload too.
        appContext.getContentResolver().registerContentObserver(
                SettingsColumns.contentUri, true, new SettingsObserver(
                        this, new Handler(Looper.getMainLooper())));
    }

    final void reloadAsync() {
        // Clearing the flag under the lock is what makes the loader reload, since loadSettings
        // returns at once while it is set.
        synchronized (this) {
            providerReady = false;
        }
        new SettingsLoader(this, "Settings-load").start();
    }

    /**
     * Does nothing once providerReady is set. Any failure, including a null client, is logged and
     * keeps the current cache (empty if none), yet providerReady still becomes true.
     */
    final void loadSettings() {
        if (!providerReady) {
            Cursor cursor = null;
            // Shadows the field so the live map is replaced only after the query finishes; on an
            // exception it falls back to the field.
            Map<String, String> cache = null;
            try {
                cursor = acquireClient().query(SettingsColumns.contentUri, columnNames, null, null, null);
                if (cursor == null) {
                    Log.w("FL.Database", "No settings exist in table");
                } else {
                    cache = new HashMap<String, String>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Column 0 is the name and column 1 the value; a repeated name keeps its
                        // last row's value.
                        cache.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            } catch (Exception e) {
                Log.w("FL.Database", "Can't load settings from " + SettingsColumns.contentUri, e);
                cache = this.cache;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            providerReady = true;
            // A null cursor, unlike an exception, leaves this null, so the cache is replaced by an
            // empty map.
            if (cache != null) {
                this.cache = cache;
            } else {
                this.cache = new HashMap<String, String>();
            }
        }
    }

    private ContentProviderClient acquireClient() {
        synchronized (this) {
            ContentProviderClient client = providerClient;
            // A failed acquisition leaves the field null, so the next call tries again.
            if (client == null) {
                String contentProviderHost = null;
                try {
                    final Uri contentUri = SettingsColumns.contentUri;
                    contentProviderHost = contentUri.getAuthority();
                    client = providerClient =
                            appContext.getContentResolver(
                            ).acquireContentProviderClient(contentProviderHost);
                } catch (Exception e) {
                    Log.e("error", "AuthorityName:" + contentProviderHost);
                }
            }
            return client;
        }
    }

    @Override
    protected final Uri getUri(final String key) {
        return Uri.withAppendedPath(SettingsColumns.contentUri, key);
    }

    @Override
    protected final boolean commitChanges(final List<String> changedKeys) {
        boolean result = false;
        final ContentProviderClient client = acquireClient();
        int index = 0;
        final ContentValues[] keyValuePairs = new ContentValues[changedKeys.size()];
        for (final String key : changedKeys) {
            ContentValues keyValuePair = new ContentValues();
            keyValuePair.put("name", key);
            // Keys no longer in the cache are sent with only their name.
            if (cache.containsKey(key)) {
                keyValuePair.put("value", cache.get(key));
                keyValuePair.put("update_on_insert_failure", true);
                keyValuePair.put("update_on_insert_failure_key",
                        "name");
            }
            keyValuePairs[index++] = keyValuePair;
        }
        // Raised before the insert, whatever its outcome: committing 2 keys at 5 gives 7, and the
        // next read reloads unless the system value is also 7.
        settingsVersion += changedKeys.size();

        changedKeys.clear();
        try {
            // A null client throws here and, like any provider error, is logged and gives false.
            result = client.bulkInsert(SettingsColumns.contentUri, keyValuePairs) > 0;
        } catch (Exception e) {
            Log.w("FL.Database", "Can't bulk set keys in " + SettingsColumns.contentUri, e);
        }
        return result;
    }

    @Override
    protected final String getRawValue(final String key) {
        synchronized (this) {
            final ContentResolver resolver = appContext.getContentResolver();
            final long newVersion = Settings.System.getLong(resolver,
                    "flocker_settings_version", 0L);
            boolean reload = false;
            // Example: local 3 and system 5 sets the counter to 5 and starts a reload, while this
            // call still answers from the old cache.
            if (settingsVersion != newVersion) {
                Log.i("FL.Database", "Settings out of sync; version in db: " +
                        newVersion + "; version in cache: " + settingsVersion);
                settingsVersion = newVersion;
                reload = true;
            }
            if (reload) {
                reloadAsync();
            }
        }

        return cache.containsKey(key) ? cache.get(key) : null;
    }
}
