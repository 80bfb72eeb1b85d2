package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.FlockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Unlocking hides the lock screen and marks it finished by itself. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenActivityTest {

    @Test
    public void unlockHidesTheLockscreen() {
        FlockerPreferences.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_flocker_enabled", true).commit();
        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        assertTrue(LockscreenActivity.getInstance() == activity);
        assertTrue(CoreService.isLockscreenOn());
        assertFalse(CoreService.isSelfFinished());

        LockViewController.leaveLockScreen("checkSuccess ok.");

        assertTrue(CoreService.isSelfFinished());
        assertFalse(CoreService.isLockscreenOn());
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
