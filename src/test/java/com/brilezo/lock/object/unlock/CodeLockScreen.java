package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.Wait;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.graphics.gl10.GlScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lock screen of a store scene whose unlock keeps a code of the scene's own, downloaded and
 * applied, and the touches of its user on it. Once unlocked, the lock screen stays away for the
 * process, and a second store scene shown in one process can meet what the first left (its
 * download taken as done): each test class shows one.
 */
final class CodeLockScreen {

    final LockscreenActivity activity;
    final View view;
    /** The scene's unlock element. */
    final Object unlock;

    CodeLockScreen(int code) throws Exception {
        // The lock service runs, as on the phone (its pool runs the unlock).
        Robolectric.buildService(LockLifeService.class).create();
        unlock = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), code).findElementByType(9002);
        activity = LockscreenActivity.getInstance();
        view = activity.findViewById(R.id.gameview);
    }

    /** The lock screen stops drawing and the process ends (SideBarFunctionsTest.endProcess). */
    static void stop() {
        SideBarFunctionsTest.endProcess();
    }

    /** Sends one event at a point of the GL view's drawing (whose y the view scales). */
    void touch(int action, float x, float y, long down) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y / GlScreen.scale, 0));
        Thread.sleep(40);
    }

    void tap(float x, float y) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
    }

    /** Whether the lock screen closes within a second. */
    boolean unlocked() throws InterruptedException {
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity.isFinishing();
    }

    /** The code that the scene keeps. */
    static String savedCode(int scene) {
        return new SceneCodeSettings(RuntimeEnvironment.getApplication()).getSceneCodeGuideDefault(scene);
    }

    /** Waits until the style's setting tip stands at this step. */
    void waitState(int state) throws InterruptedException {
        waitState("state", state);
    }

    void waitState(String field, int state) throws InterruptedException {
        Wait.waitUntil(() -> ((Number) ReflectionHelpers.getField(unlock, field)).intValue() == state);
    }

    void waitUntil(String flag, boolean value) throws InterruptedException {
        Wait.waitUntil(() -> (Boolean) ReflectionHelpers.getField(unlock, flag) == value);
    }
}
