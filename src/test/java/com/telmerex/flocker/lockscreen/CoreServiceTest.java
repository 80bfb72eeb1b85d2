package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.common.FlockerPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The launcher's broadcast arms CoreService, and the screen going off shows the lock screen,
 * at once or through the delayed-lock alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private Application app;
    private ServiceController<CoreService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FlockerPreferences.getInstance(app).edit().putBoolean("prefs_flocker_enabled", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Sends the launcher's broadcast and starts the service it asks for, as the system does. */
    private CoreService startFromLauncher() {
        app.sendBroadcast(new Intent("com.brilezo.main.activity.start").setPackage("com.brilezo.lock"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        assertEquals("App launch", started.getStringExtra("reason"));
        controller = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        CoreService service = controller.get();
        shadowOf(app).clearStartedServices();
        return service;
    }

    private Intent nextLockscreenStart() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && LockscreenActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void screenOffShowsTheLockscreen() {
        CoreService service = startFromLauncher();
        assertTrue(CoreService.getInstance() == service);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNotNull(nextLockscreenStart());
    }

    @Test
    public void delayedLockWaitsForTheAlarmAndScreenOnCancelsIt() {
        ShadowAlarmManager.setAutoSchedule(true);
        CoreService service = startFromLauncher();
        // the first screen-off after the start shows the lockscreen at once
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) { }

        FlockerPreferences.getInstance(app).edit().putInt("pref_delayed_lock", 5).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(nextLockscreenStart());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent delayed = nextLockscreenStart();
        assertNotNull(delayed);
        assertTrue(delayed.getBooleanExtra("delayed", false));
        assertEquals(CoreService.getAlarmSeq(), delayed.getIntExtra("seq", -1));

        // screen on within the delay cancels the alarm
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(nextLockscreenStart());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootArmsTheServiceAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.brilezo.lock"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        assertNotNull(nextLockscreenStart());
    }
}
