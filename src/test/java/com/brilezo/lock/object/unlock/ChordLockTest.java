package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's chord scene (1013, MUnlockChord.bin: four strings, a code of three plucks),
 * downloaded and applied: with no code yet, its tip asks for one, plucked twice; then plucking it
 * unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChordLockTest {

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    /** Plucks these strings: a press on each and a drag sideways, past how far it bends. */
    static void pluck(CodeLockScreen screen, int... strings) throws InterruptedException {
        Object[] elements = ReflectionHelpers.getField(screen.unlock, "elements");
        for (int string : strings) {
            RectF rect = ReflectionHelpers.getField(elements[string], "clickRect");
            float bend = ReflectionHelpers.getField(elements[string], "dragMax");
            long down = SystemClock.uptimeMillis();
            screen.touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), down);
            for (int step = 1; step <= 4; step++) {
                screen.touch(MotionEvent.ACTION_MOVE, rect.centerX() + bend * step / 3, rect.centerY(), down);
            }
            screen.touch(MotionEvent.ACTION_UP, rect.centerX() + bend * 4 / 3, rect.centerY(), down);
            Thread.sleep(100);
        }
    }

    static void setCode(CodeLockScreen screen, int... strings) throws InterruptedException {
        screen.waitState("tipState", 2);
        pluck(screen, strings);
        screen.waitState("tipState", 5);
        pluck(screen, strings);
    }

    @Test
    public void theCodePluckedTwiceUnlocks() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1013);
        assertTrue(screen.unlock instanceof ChordLock);
        assertTrue((Boolean) ReflectionHelpers.getField(screen.unlock, "isNoPassWord"));
        setCode(screen, 2, 0, 3);
        screen.waitUntil("isNoPassWord", false);
        assertEquals("2,0,3", CodeLockScreen.savedCode(1013));
        assertFalse(screen.activity.isFinishing());
        pluck(screen, 2, 0, 3);
        assertTrue("2-0-3 unlocks", screen.unlocked());
    }
}
