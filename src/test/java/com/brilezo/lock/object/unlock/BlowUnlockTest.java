package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's scene 1010 unlocks with mode 8 (BlowUnlockObject): with its switch held, a blow into
 * the microphone as loud as MUnlockBlow.bin's open level unlocks, with no guide; a softer one does
 * not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlowUnlockTest {

    @After
    public void stopLockScreen() {
        ShadowAudioRecord.clearSource();
        SideBarFunctionsTest.endProcess();
    }

    /** The microphone hears a square wave of this amplitude (of 32768). */
    static void microphone(int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                return sizeInShorts;
            }
        });
    }

    /** Holds a finger down at (x, y) of the scene for millis, then lifts it; returns the lock screen. */
    static void hold(View view, float x, float y, long millis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, x, y / GlScreen.scale, down);
        Thread.sleep(millis);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, x, y / GlScreen.scale, down);
    }

    @Test
    public void blowingWhileTheSwitchIsHeldUnlocks() throws Exception {
        SideBarFunctionsTest.startServices(RuntimeEnvironment.getApplication());
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1010);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = activity.findViewById(R.id.gameview);
        BlowUnlockObject blow = (BlowUnlockObject) scene.findElementByType(9002);
        RectF area = ReflectionHelpers.getField(blow, "switchArea");

        // A soft blow (about 10 dB on the recorder's scale, under the minimum of 20): the switch
        // stays pressed, and it goes back when let go.
        microphone(300);
        hold(view, area.centerX(), area.centerY(), 1000);
        assertFalse(DragUnlockTest.unlocked(activity));

        // A blow of about 46 dB, over the open level of 40.
        microphone(16000);
        long down = SystemClock.uptimeMillis();
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY() / GlScreen.scale, down);
        assertTrue(DragUnlockTest.unlocked(activity));
        assertEquals(5, (byte) (Byte) ReflectionHelpers.getField(blow, "switchState"));
        assertNull(BlowingGuideTest.guide(RuntimeEnvironment.getApplication()));
    }
}
