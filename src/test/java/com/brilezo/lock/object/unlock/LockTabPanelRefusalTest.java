package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's tab panel scene (1011) refuses a confirm with no picture picked, and, once a code
 * is confirmed, reels turned to other pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTabPanelRefusalTest {

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    @Test
    public void aConfirmWithNothingPickedAndAWrongCodeAreRefused() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1011);
        LockTabPanelTest.tapConfirm(screen);
        Thread.sleep(300);
        assertNull(CodeLockScreen.savedCode(1011));
        assertTrue((Boolean) ReflectionHelpers.getField(screen.unlock, "configInvalid"));
        LockTabPanelTest.setCode(screen);
        // The first reel is turned first, so the reels are never at the code on the way.
        LockTabPanelTest.turnTo(screen, 3, 2, 4, 0);
        assertFalse("03,02,04,00 is refused", screen.unlocked());
    }
}
