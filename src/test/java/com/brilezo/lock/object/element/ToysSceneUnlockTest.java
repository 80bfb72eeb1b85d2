package com.brilezo.lock.object.element;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Scene 1015, with the app's services up as on a phone, unlocks with its slide. */
public class ToysSceneUnlockTest extends StoreSceneTestBase {

    @Test
    public void theSceneUnlocksWithASlide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.startServices(app);
        SideBarFunctionsTest.showStoreScene(app, 1015);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = gameView();
        // The user looks at the lock screen a moment first.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // A slide across the scene, longer than its slide unlock asks for (120).
        long down = SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, 60, 200, down);
        for (int x = 100; x <= 260; x += 40) {
            SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, x, 200, down);
            Thread.sleep(20);
        }
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, 260, 200, down);
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("unlocked", activity.isFinishing());
    }
}
