package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The store's chord scene (1013) refuses, while its code is set, a confirmation that differs
 * from the first entry, and then a short and a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChordLockRefusalTest {

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    @Test
    public void aDifferentConfirmationAndAShortOrWrongCodeAreRefused() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1013);
        screen.waitState("tipState", 2);
        ChordLockTest.pluck(screen, 0, 1, 2);
        screen.waitState("tipState", 5);
        // A different second entry: nothing is kept, and the tip asks for a first entry again.
        ChordLockTest.pluck(screen, 0, 2, 1);
        screen.waitState("tipState", 2);
        assertNull(CodeLockScreen.savedCode(1013));
        ChordLockTest.setCode(screen, 3, 1, 2);
        screen.waitUntil("isNoPassWord", false);
        ChordLockTest.pluck(screen, 3, 1);
        assertFalse("3-1 is refused", screen.unlocked());
        ChordLockTest.pluck(screen, 0);
        assertFalse("3-1-0 is refused", screen.unlocked());
    }
}
