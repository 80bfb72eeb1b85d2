package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.FlockerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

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
        // Its kill receiver hears this app alone: no other app may close the lock screen.
        int kill = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("com.brilezo.lock.kill_lockview")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                kill++;
            }
        }
        assertEquals(1, kill);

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
