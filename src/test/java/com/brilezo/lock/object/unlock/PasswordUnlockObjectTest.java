package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's keypad scene (1014, MUnlockKeypad.bin: four keys, a code of four), downloaded and
 * applied: with no code yet, its tip asks for one, entered twice on the keys; then that code
 * unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordUnlockObjectTest {

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    static void tapKeys(CodeLockScreen screen, int... keys) throws InterruptedException {
        Object[] handlers = ReflectionHelpers.getField(screen.unlock, "resourceClicks");
        for (int key : keys) {
            RectF bounds = ReflectionHelpers.getField(handlers[key], "bounds");
            screen.tap(bounds.centerX(), bounds.centerY());
        }
    }

    static void setCode(CodeLockScreen screen, int... keys) throws InterruptedException {
        screen.waitState(2);
        tapKeys(screen, keys);
        screen.waitState(5);
        tapKeys(screen, keys);
    }

    @Test
    public void theCodeEnteredTwiceUnlocks() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1014);
        assertTrue(screen.unlock instanceof PasswordUnlockObject);
        assertTrue((Boolean) ReflectionHelpers.getField(screen.unlock, "settingPassword"));
        setCode(screen, 3, 1, 0, 2);
        screen.waitUntil("settingPassword", false);
        assertEquals("3,1,0,2", CodeLockScreen.savedCode(1014));
        assertFalse(screen.activity.isFinishing());
        tapKeys(screen, 3, 1, 0, 2);
        assertTrue("3102 unlocks", screen.unlocked());
    }
}
