package com.telmerex.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older home reset: the home chooser is asked for and the fake home is left switched off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeResetActivityTest {

    @Test
    public void showHomeChooserAsksForHomeAndLeavesTheFakeHomeOff() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName fakeHome = new ComponentName(app, HomeResetActivity.class);
        HomeResetActivity.enableComponent(app);
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(fakeHome));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeResetActivity.showHomeChooser(caller);

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(started.getBooleanExtra("extra_do_not_launch_home", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(fakeHome));
    }
}
