package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The emergency unlock of the lock scene: LockSceneMode feeds every key to a KeySequenceDetector
 * set to volume then back, and the detector's listener leaves the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeySequenceDetectorTest {
    private int unlocks;

    private KeySequenceDetector sceneDetector() {
        // The code LockSceneMode sets.
        KeySequenceDetector detector = new KeySequenceDetector();
        detector.setUnlockCode(new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK });
        detector.setListener(new UrgentKeyListener() {
            @Override
            public void onUrgentKey() {
                unlocks++;
            }
        });
        return detector;
    }

    @Test
    public void volumeThenBackInQuickSuccessionUnlocks() {
        KeySequenceDetector detector = sceneDetector();
        // Other keys are ignored, the reverse order does not match, and either volume key counts.
        detector.onKey(KeyEvent.KEYCODE_HOME);
        detector.onKey(KeyEvent.KEYCODE_BACK);
        assertEquals(0, unlocks);
        detector.onKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        detector.onKey(KeyEvent.KEYCODE_BACK);
        assertEquals(1, unlocks);
        // The buffer starts over after a match.
        detector.onKey(KeyEvent.KEYCODE_BACK);
        assertEquals(1, unlocks);
    }

    @Test
    public void aPauseOverHalfASecondBreaksTheSequence() throws InterruptedException {
        KeySequenceDetector detector = sceneDetector();
        detector.onKey(KeyEvent.KEYCODE_VOLUME_UP);
        Thread.sleep(650);
        detector.onKey(KeyEvent.KEYCODE_BACK);
        assertEquals(0, unlocks);
    }
}
