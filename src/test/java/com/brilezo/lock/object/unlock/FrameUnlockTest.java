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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's scene 1007 unlocks with mode 1 (UnlockFrame): its frame, traced from its start area
 * along its path into its end area, unlocks; let go on the way, it plays back to the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameUnlockTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    private static float f(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    @Test
    public void tracingTheFrameIntoItsEndAreaUnlocks() throws Exception {
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1007);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = activity.findViewById(R.id.gameview);
        FrameItem frame = ((FrameItem[]) ReflectionHelpers.getField(scene.findElementByType(9002), "frames"))[0];
        // MUnlockFrame.bin: the start area at 100/300, the end area 220 to its right (80 x 60 each).
        float x = f(frame, "startX") + f(frame, "startWidth") / 2;
        float y = f(frame, "startY") + f(frame, "startHeight") / 2;
        float toEnd = f(frame, "endX") - f(frame, "startX");
        assertEquals(0, frame.sprite.getAction());

        // Let go half way: the frame plays its back action and shows its default one again.
        DragUnlockTest.drag(view, x, y, toEnd / 2, 0);
        assertFalse(DragUnlockTest.unlocked(activity));
        // The back action plays on the drawn frames, slow on a loaded machine.
        Wait.waitUntil(() -> frame.getState() == FrameItem.STATE_IDLE && frame.sprite.getAction() == 0);
        assertEquals(FrameItem.STATE_IDLE, frame.getState());
        assertEquals(0, frame.sprite.getAction());

        // A trace that starts beside the start area is not taken.
        DragUnlockTest.drag(view, x, y - f(frame, "startHeight"), toEnd, 0);
        assertFalse(DragUnlockTest.unlocked(activity));
        assertEquals(FrameItem.STATE_IDLE, frame.getState());

        DragUnlockTest.drag(view, x, y, toEnd, 0);
        assertTrue(DragUnlockTest.unlocked(activity));
        assertEquals(FrameItem.STATE_DONE, frame.getState());
    }
}
