package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's keypad scene (1014) refuses, while its code is set, a second entry that differs
 * from the first, and then a code too short to be checked and a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordUnlockObjectRefusalTest {

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    @Test
    public void aDifferentConfirmationAndAWrongCodeAreRefused() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1014);
        screen.waitState(2);
        PasswordUnlockObjectTest.tapKeys(screen, 3, 1, 0, 2);
        screen.waitState(5);
        // A different second entry: nothing is kept, and the tip asks for a first entry again.
        PasswordUnlockObjectTest.tapKeys(screen, 3, 1, 2, 0);
        screen.waitState(2);
        assertNull(CodeLockScreen.savedCode(1014));
        PasswordUnlockObjectTest.setCode(screen, 0, 1, 2, 3);
        screen.waitUntil("settingPassword", false);
        // Three keys are too few to be checked; a fourth makes a wrong code, which is refused and
        // cleared.
        PasswordUnlockObjectTest.tapKeys(screen, 0, 1, 2);
        assertFalse(screen.unlocked());
        PasswordUnlockObjectTest.tapKeys(screen, 0);
        assertFalse("0120 is refused", screen.unlocked());
        assertEquals(0, (int) (Integer) ReflectionHelpers.getField(screen.unlock, "inputCount"));
    }
}
