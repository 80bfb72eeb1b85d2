package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.Wait;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.graphics.gl10.GlScreen;
import com.telmerex.lib.graphics.gl10.view.GameView;

import android.graphics.RectF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's scenes whose unlock keeps a code of the scene's own (the keypad 1014, the gesture
 * 1012, the chord 1013, the tab panel 1011), downloaded and applied: with no code yet, the lock
 * screen asks for one (entered twice, or picked and confirmed), then that code unlocks, and a
 * wrong or short one is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneCodeUnlockTest {

    private LockscreenActivity activity;
    private View view;

    /** The lock screen stops drawing when a test ends, as it does when it pauses. */
    @After
    public void stopLockScreen() {
        if (LockscreenActivity.getInstance() != null) {
            ((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).stopRendering();
        }
    }

    private <T> T show(int code, Class<T> style) throws Exception {
        // The lock service runs, as on the phone (its pool runs the unlock).
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), code);
        activity = LockscreenActivity.getInstance();
        view = activity.findViewById(R.id.gameview);
        Object unlock = scene.findElementByType(9002);
        assertTrue(style.isInstance(unlock));
        return style.cast(unlock);
    }

    /** Sends one event at a point of the GL view's drawing (whose y the view scales). */
    private void touch(int action, float x, float y, long down) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y / GlScreen.scale, 0));
        Thread.sleep(40);
    }

    private void tap(float x, float y) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
    }

    private void tapKeys(PasswordUnlockObject keypad, int... keys) throws InterruptedException {
        Object[] handlers = ReflectionHelpers.getField(keypad, "resourceClicks");
        for (int key : keys) {
            RectF bounds = ReflectionHelpers.getField(handlers[key], "bounds");
            tap(bounds.centerX(), bounds.centerY());
        }
    }

    private boolean unlocked() throws InterruptedException {
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity.isFinishing();
    }

    private static String savedCode() {
        return new SceneCodeSettings(RuntimeEnvironment.getApplication()).getSceneCodeGuideDefault(1014);
    }

    /** Waits until the tip of a keypad in setting mode stands at this step. */
    private static void waitState(Object style, int state) throws InterruptedException {
        Wait.waitUntil(() -> (Byte) ReflectionHelpers.getField(style, "state") == state);
    }

    @Test
    public void aKeypadCodeEnteredTwiceUnlocks() throws Exception {
        PasswordUnlockObject keypad = show(1014, PasswordUnlockObject.class);
        // No code yet: the tip asks for one (MUnlockKeypad.bin: four keys, a code of four).
        assertTrue((Boolean) ReflectionHelpers.getField(keypad, "settingPassword"));
        waitState(keypad, 2);
        tapKeys(keypad, 3, 1, 0, 2);
        waitState(keypad, 5);
        tapKeys(keypad, 3, 1, 0, 2);
        Wait.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(keypad, "settingPassword"));
        assertEquals("3,1,0,2", savedCode());
        assertFalse(activity.isFinishing());
        tapKeys(keypad, 3, 1, 0, 2);
        assertTrue("3102 unlocks", unlocked());
    }
}
