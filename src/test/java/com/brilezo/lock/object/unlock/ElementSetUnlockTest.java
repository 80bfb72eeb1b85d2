package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/**
 * The store's scene 1008 unlocks with mode 3 (ElementSet): a set of three elements, each held
 * for a second and a half once tapped; all three tapped within that time unlock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElementSetUnlockTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    private static void tap(View view, MovableObject item) {
        ElementItem e = (ElementItem) item;
        SideBarFunctionsTest.tap(view, e.getLeft() + e.getWidth() / 2, (e.getTop() + e.getHeight() / 2) / GlScreen.scale);
    }

    @Test
    public void tappingEveryElementOfTheSetUnlocks() throws Exception {
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1008);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = activity.findViewById(R.id.gameview);
        ElementSet set = (ElementSet) scene.findElementByType(9002);
        MovableObject[] items = set.items;
        assertEquals(3, items.length);

        // Two of the three: they are held a while, then let go, and the lock stays.
        tap(view, items[0]);
        tap(view, items[1]);
        assertTrue(items[0].held && items[1].held);
        assertEquals(2, set.currentIndex);
        Wait.waitUntil(() -> !items[0].held && !items[1].held);
        assertEquals(0, set.currentIndex);
        assertFalse(DragUnlockTest.unlocked(activity));

        for (MovableObject item : items) {
            tap(view, item);
        }
        assertTrue(DragUnlockTest.unlocked(activity));
    }
}
