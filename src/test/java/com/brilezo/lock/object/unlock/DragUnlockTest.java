package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.Wait;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.graphics.gl10.GlScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store's scene 1006 unlocks with mode 0 (NewUnlockObject) in its drag form: its sprite,
 * dragged into the end area that MUnlockDrag.bin sets, unlocks; dropped short, it goes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragUnlockTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    /** A finger down at (x, y) of the scene, moved by (dx, dy) in ten steps, and lifted. */
    static void drag(View view, float x, float y, float dx, float dy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float s = GlScreen.scale;
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, x, y / s, down);
        for (int i = 1; i <= 10; i++) {
            SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 10, (y + dy * i / 10) / s, down);
            Thread.sleep(20);
        }
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, x + dx, (y + dy) / s, down);
    }

    /** Waits a while for the lock screen to close; true if it did. */
    static boolean unlocked(LockscreenActivity activity) throws InterruptedException {
        for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity.isFinishing();
    }

    @Test
    public void draggingTheSpriteIntoItsEndAreaUnlocks() throws Exception {
        // The app's service runs the task pools that carry out an unlock.
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1006);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = activity.findViewById(R.id.gameview);
        MovableObject item = ((NewUnlockObject) scene.findElementByType(9002)).items[0];
        float x = item.getLeft() + item.getWidth() / 2;
        float y = item.getTop() + item.getHeight() / 2;
        // The end area (dragEndx/y 320/100, 80 x 80) lies up and right of the start (200/400).
        float dx = item.baseX - item.left + 10;
        float dy = item.baseY - item.top + 10;

        // Dropped a third of the way short: the sprite slides back to its start.
        drag(view, x, y, dx * 2 / 3, dy * 2 / 3);
        Wait.waitUntil(() -> item.sprite.getX() == item.left && item.sprite.getY() == item.top && !item.held);
        assertFalse(unlocked(activity));

        drag(view, x, y, dx, dy);
        assertTrue(unlocked(activity));
        // The sprite stopped where it entered the end area.
        assertTrue(item.sprite.getX() >= item.baseX && item.sprite.getX() <= item.baseX + item.width);
        assertTrue(item.sprite.getY() >= item.baseY && item.sprite.getY() <= item.baseY + item.height);
    }
}
