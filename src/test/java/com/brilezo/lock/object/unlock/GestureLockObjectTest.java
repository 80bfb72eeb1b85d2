package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's gesture scene (1012, MUnlockGesture.bin: four dots in two rows of two), downloaded
 * and applied: with no pattern yet, its tip asks for one, drawn twice through the dots; then that
 * pattern unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureLockObjectTest {

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    /** Draws a line through the centres of these dots, in small moves. */
    static void trace(CodeLockScreen screen, int... dots) throws InterruptedException {
        Object[] elements = ReflectionHelpers.getField(screen.unlock, "elements");
        float[][] at = new float[dots.length][];
        for (int i = 0; i < dots.length; i++) {
            Object props = ReflectionHelpers.getField(elements[dots[i]], "props");
            at[i] = new float[] {ReflectionHelpers.getField(props, "connOffsetX"), ReflectionHelpers.getField(props, "connOffsetY")};
        }
        long down = SystemClock.uptimeMillis();
        screen.touch(MotionEvent.ACTION_DOWN, at[0][0], at[0][1], down);
        for (int i = 1; i < at.length; i++) {
            for (int step = 1; step <= 8; step++) {
                screen.touch(MotionEvent.ACTION_MOVE, at[i - 1][0] + (at[i][0] - at[i - 1][0]) * step / 8,
                        at[i - 1][1] + (at[i][1] - at[i - 1][1]) * step / 8, down);
            }
        }
        float[] last = at[at.length - 1];
        if (at.length == 1) {
            // Off the dot and back.
            screen.touch(MotionEvent.ACTION_MOVE, last[0] + 20, last[1], down);
            screen.touch(MotionEvent.ACTION_MOVE, last[0], last[1], down);
        }
        screen.touch(MotionEvent.ACTION_UP, last[0], last[1], down);
    }

    static void setPattern(CodeLockScreen screen, int... dots) throws InterruptedException {
        screen.waitState(2);
        trace(screen, dots);
        screen.waitState(5);
        trace(screen, dots);
    }

    @Test
    public void thePatternDrawnTwiceUnlocks() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1012);
        assertTrue(screen.unlock instanceof GestureLockObject);
        assertTrue((Boolean) ReflectionHelpers.getField(screen.unlock, "noPattern"));
        setPattern(screen, 0, 1, 3);
        screen.waitUntil("noPattern", false);
        assertEquals("0,1,3", CodeLockScreen.savedCode(1012));
        assertFalse(screen.activity.isFinishing());
        trace(screen, 0, 1, 3);
        assertTrue("0-1-3 unlocks", screen.unlocked());
    }
}
