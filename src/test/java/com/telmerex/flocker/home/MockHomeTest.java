package com.telmerex.flocker.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home key lands on MockHome, which brings the lock screen back or goes on to the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MockHomeTest {
    private static final ComponentName LAUNCHER = new ComponentName("com.example.launcher",
            "com.example.launcher.Home");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the lockscreen has been started once, so MockHome no longer forwards blindly
        MockHome.systemReady = true;
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(LAUNCHER, home);
    }

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void homeWhileLockedBringsTheLockscreenBack() {
        CoreService.updateLockscreenState(true, 0);
        MockHome home = Robolectric.buildActivity(MockHome.class, homeIntent()).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LockscreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeWhenUnlockedOpensTheChosenLauncher() {
        CoreService.setSelfFinished(true);
        FlockerPreferences.getInstance(app).edit()
                .putString("pref_home_package_name", LAUNCHER.getPackageName())
                .putString("pref_home_class_name", LAUNCHER.getClassName()).commit();
        MockHome home = Robolectric.buildActivity(MockHome.class, homeIntent()).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LAUNCHER, next.getComponent());
    }
}
