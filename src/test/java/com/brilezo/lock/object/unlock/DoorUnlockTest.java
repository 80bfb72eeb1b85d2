package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brilezo.lock.R;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The store's scene 1009 unlocks with mode 4 (UnlockScene): its lock held while one blows into
 * the microphone wakes its element, and letting go then unlocks; a blow too soft wakes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorUnlockTest {

    @After
    public void stopLockScreen() {
        ShadowAudioRecord.clearSource();
        SideBarFunctionsTest.endProcess();
    }

    @Test
    public void blowingWhileTheLockIsHeldWakesTheElementAndUnlocks() throws Exception {
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1009);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = activity.findViewById(R.id.gameview);
        UnlockScene door = (UnlockScene) scene.findElementByType(9002);
        List<?> active = ReflectionHelpers.getField(door, "activeElements");
        float x = door.getLeft() + door.getWidth() / 2;
        float y = door.getTop() + door.getHeight() / 2;

        // A soft blow (about 10 dB, under MUnlockDoor.bin's 40) for a second wakes nothing.
        BlowUnlockTest.microphone(300);
        BlowUnlockTest.hold(view, x, y, 1000);
        assertEquals(0, active.size());
        assertFalse(DragUnlockTest.unlocked(activity));

        // A loud one for a second wakes the element (one per 200 ms of blowing).
        BlowUnlockTest.microphone(16000);
        BlowUnlockTest.hold(view, x, y, 1000);
        assertEquals(1, active.size());
        assertTrue(DragUnlockTest.unlocked(activity));
    }
}
