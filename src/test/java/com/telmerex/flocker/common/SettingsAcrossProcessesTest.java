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
import org.robolectric.shadows.ShadowLooper;

/**
 * Two processes' settings objects share the settings table of the provider: what one commits,
 * the other reads, also after it had the value cached.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAcrossProcessesTest {

    private static void settle(SettingsDatabase settings) throws InterruptedException {
        // the reload started by a newer settings version runs on its own thread
        for (int i = 0; i < 250 && !settings.providerReady; i++) {
            Thread.sleep(20);
        }
        synchronized (settings) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aSettingCommittedInOneProcessIsReadInTheOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settingsScreen = FlockerUtils.getPrefs(app);
        SettingsDatabase lockScreen = new SettingsDatabase(app);
        assertTrue(lockScreen.getBoolean("prefs_lockvolume_enabled", true));

        settingsScreen.edit().putBoolean("prefs_lockvolume_enabled", false)
                .putString("prefs_pulldown_menu_list", "4").commit();

        lockScreen.contains("prefs_lockvolume_enabled");
        settle(lockScreen);
        assertFalse(lockScreen.getBoolean("prefs_lockvolume_enabled", true));
        assertEquals("4", lockScreen.getString("prefs_pulldown_menu_list", "0"));

        lockScreen.edit().remove("prefs_pulldown_menu_list").commit();
        FlockerPreferences.getInstance(app).contains("prefs_pulldown_menu_list");
        settle((SettingsDatabase) FlockerPreferences.getInstance(app));
        assertEquals(AppFeatures.defaultPulldownMenuList, FlockerPreferences.getPulldownMenuList(app));
        assertFalse(FlockerPreferences.isLockVolumeEnabled());
    }
}
