package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brilezo.lock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's gesture scene (1012) refuses, while its pattern is set, a single dot and a
 * confirmation that differs from the first entry, and then a short and a wrong pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureLockObjectRefusalTest {

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    @Test
    public void aSingleDotADifferentConfirmationAndAWrongPatternAreRefused() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1012);
        screen.waitState(2);
        // One dot is no pattern.
        GestureLockObjectTest.trace(screen, 2);
        Thread.sleep(300);
        assertEquals(2, (byte) (Byte) ReflectionHelpers.getField(screen.unlock, "state"));
        GestureLockObjectTest.trace(screen, 0, 1, 3);
        screen.waitState(5);
        // A different confirmation: told so, nothing kept, and the first entry is asked again.
        GestureLockObjectTest.trace(screen, 0, 2, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.activity.getString(R.string.code_not_match),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        screen.waitState(2);
        assertNull(CodeLockScreen.savedCode(1012));
        GestureLockObjectTest.setPattern(screen, 2, 3, 1);
        screen.waitUntil("noPattern", false);
        GestureLockObjectTest.trace(screen, 2, 3);
        assertFalse("2-3 is refused", screen.unlocked());
        assertTrue((Boolean) ReflectionHelpers.getField(screen.unlock, "failed"));
        GestureLockObjectTest.trace(screen, 1, 3, 2);
        assertFalse("1-3-2 is refused", screen.unlocked());
    }
}
