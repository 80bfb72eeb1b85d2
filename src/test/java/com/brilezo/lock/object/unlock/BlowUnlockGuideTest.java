package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilezo.lock.R;
import com.brilezo.lock.Wait;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.LockScreenDialogActivity;
import com.telmerex.flocker.settings.ShareDialogTest;
import com.telmerex.lib.graphics.gl10.GlScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's scene 1010 (mode 8, BlowUnlockObject) with a silent microphone: its held switch
 * unlocks and opens the blowing guide, as scene 1009 does (BlowingGuideTest). A class of its own:
 * after BlowUnlockTest's unlock, a next test in that process shows no lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlowUnlockGuideTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    /** Holds the lock screen's switch, with the microphone Robolectric gives (it reads zeros). */
    static boolean holdSilently(LockSceneMode scene) throws InterruptedException {
        LockscreenActivity activity = LockscreenActivity.getInstance();
        RectF area = ReflectionHelpers.getField(scene.findElementByType(9002), "switchArea");
        SideBarFunctionsTest.touch(activity.findViewById(R.id.gameview), MotionEvent.ACTION_DOWN,
                area.centerX(), area.centerY() / GlScreen.scale, SystemClock.uptimeMillis());
        // The lock opens after 20 silent samples, one a drawn frame: slow on a loaded machine.
        Wait.waitUntil(activity::isFinishing);
        return DragUnlockTest.unlocked(activity);
    }

    /**
     * A silent hold unlocks and opens the blowing guide (LockScreenDialogActivity with key 1); its
     * "no" turns the guide off: after the screen goes off and the lock screen shows again, the next
     * silent hold unlocks with no guide.
     */
    @Test
    public void aSilentHoldUnlocksAndOpensTheBlowingGuideUntilItsNo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.startServices(app);
        assertTrue(holdSilently(SideBarFunctionsTest.showStoreScene(app, 1010)));
        Intent intent = BlowingGuideTest.guide(app);
        assertEquals(1, intent.getIntExtra("key", 0));
        ShareDialogTest.bindCoreService();
        Robolectric.buildActivity(LockScreenDialogActivity.class, intent).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative_button).performClick();
        assertFalse(app.getSharedPreferences("lockscreen_shared_prefs", Context.MODE_PRIVATE)
                .getBoolean("prefs_show_blow_unlock_guide", true));

        // The screen goes off: the app starts its lock screen again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), lock.getComponent().getClassName());
        LockscreenActivity shown = Robolectric.buildActivity(LockscreenActivity.class, lock).setup().get();
        // It shows the scene built before again from a pool task ("lockshow"), which re-arms the
        // switch (its recorder reset): a hold before that task has run is lost.
        Object show = ReflectionHelpers.getField(shown, "showHandle");
        Wait.waitUntil(() -> (Byte) ReflectionHelpers.getField(show, "state") == 3);
        LockSceneMode scene = LockViewController.getInstance().mainView;
        for (int i = 0; i < 500 && (Byte) ReflectionHelpers.getField(scene, "state") != 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(holdSilently(scene));
        assertNull(BlowingGuideTest.guide(app));
    }
}
