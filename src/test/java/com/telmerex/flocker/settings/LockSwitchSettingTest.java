package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;

import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.common.provider.SettingsColumns;
import com.telmerex.flocker.lockscreen.LockscreenReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The lock switch of the settings screen: stored through the provider, read by the lock screen, counted. */
@RunWith(RobolectricTestRunner.class)
public class LockSwitchSettingTest {

    @SuppressWarnings("deprecation")
    private static SettingsActivity switchLockOff() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) activity.findPreference("prefs_flocker_enabled")).setChecked(false);
        return activity;
    }

    @Test
    public void lockSwitchedOffInSettingsKeepsTheLockScreenFromStarting() {
        Application app = RuntimeEnvironment.getApplication();
        switchLockOff();

        // the row other processes read
        Cursor row = app.getContentResolver().query(SettingsColumns.contentUri,
                new String[] {"value"}, "name=?", new String[] {"prefs_flocker_enabled"}, null);
        assertTrue(row.moveToFirst());
        assertEquals("false", row.getString(0));
        row.close();

        shadowOf(app).clearStartedServices();
        new LockscreenReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theSwitchIsCountedAndSentWhenTheLifeServiceStops() {
        StubServer server = StubServer.start();
        int before = server.received("logs.example", "/l/api/log/timely/write").size();
        switchLockOff();

        Robolectric.buildService(LockLifeService.class).create().destroy();
        long end = System.currentTimeMillis() + 5000;
        String sent = null;
        while (sent == null && System.currentTimeMillis() < end) {
            List<StubServer.Received> all = server.received("logs.example", "/l/api/log/timely/write");
            for (StubServer.Received r : all.subList(before, all.size())) {
                if (r.param("data").contains("|setting|1")) {
                    sent = r.param("data");
                }
            }
            Thread.yield();
        }
        assertNotNull(sent);
    }
}
