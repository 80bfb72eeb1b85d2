package com.telmerex.flocker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The editor of the settings: what a commit changes, and who is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlockerPreferencesTest {

    @Test
    public void commitChangesOnlyWhatDiffersAndTellsListenersOfThat() {
        SharedPreferences prefs = FlockerPreferences.getInstance(RuntimeEnvironment.getApplication());
        final List<String> told = new ArrayList<String>();
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences p, String key) {
                told.add(key);
            }
        });

        prefs.edit().putInt("prefs_notification_app_number", 3).putString("prefs_city_name", "Hangzhou")
                .putBoolean("prefs_sound_enabled", false).commit();
        prefs.edit().putInt("prefs_notification_app_number", 3).remove("prefs_city_name").commit();

        assertEquals(3, prefs.getInt("prefs_notification_app_number", 0));
        assertFalse(prefs.contains("prefs_city_name"));
        // Read through this instance: a thread left by an earlier test class may re-make the shared one.
        assertFalse(prefs.getBoolean("prefs_sound_enabled", true));
        assertEquals("[prefs_notification_app_number, prefs_city_name, prefs_sound_enabled, prefs_city_name]",
                told.toString());

        prefs.edit().clear().putBoolean("prefs_sound_enabled", true).commit();
        assertTrue(prefs.getBoolean("prefs_sound_enabled", false));
        assertFalse(prefs.contains("prefs_notification_app_number"));
    }
}
