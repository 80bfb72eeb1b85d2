package com.brilezo.lock.object.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilezo.lock.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store's tab panel scene (1011, MUnlockTabs.bin: four reels of five pictures and a confirm
 * button), downloaded and applied: with no code yet, the pictures that the reels are turned to
 * are confirmed as the code; the reels then spin, and turning them back to the code unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTabPanelTest {

    private static final int PICTURES = 5;

    @After
    public void stopLockScreen() {
        CodeLockScreen.stop();
    }

    private static Object[] reels(CodeLockScreen screen) {
        return ReflectionHelpers.getField(screen.unlock, "tabSlots");
    }

    private static float field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** Drags a reel up by this many pictures (down for fewer than none) and waits until it rests. */
    private static void turn(CodeLockScreen screen, int reel, int pictures) throws InterruptedException {
        Object slot = reels(screen)[reel];
        float x = field(slot, "currentX") + field(screen.unlock, "tabInnerWidth") / 2;
        float y = (field(screen.unlock, "tabTop") + field(screen.unlock, "tabBottom")) / 2;
        float dy = -pictures * field(screen.unlock, "tabSlotHeight");
        long down = SystemClock.uptimeMillis();
        screen.touch(MotionEvent.ACTION_DOWN, x, y, down);
        for (int step = 1; step <= 6; step++) {
            screen.touch(MotionEvent.ACTION_MOVE, x, y + dy * step / 6, down);
        }
        screen.touch(MotionEvent.ACTION_UP, x, y + dy, down);
        waitReelsRest(screen);
    }

    private static void waitReelsRest(CodeLockScreen screen) throws InterruptedException {
        Wait.waitUntil(() -> {
            for (Object slot : reels(screen)) {
                if ((Boolean) ReflectionHelpers.getField(slot, "scrolling")) {
                    return false;
                }
            }
            return true;
        });
    }

    static void tapConfirm(CodeLockScreen screen) throws InterruptedException {
        Object confirm = ReflectionHelpers.getField(screen.unlock, "confirmButton");
        screen.tap(field(confirm, "left") + field(confirm, "width") / 2, field(confirm, "top") + field(confirm, "height") / 2);
    }

    /** Turns each reel, by the shorter way, to these pictures. */
    static void turnTo(CodeLockScreen screen, int... pictures) throws InterruptedException {
        for (int reel = 0; reel < pictures.length; reel++) {
            int now = ReflectionHelpers.getField(reels(screen)[reel], "selection");
            int by = ((pictures[reel] - now) % PICTURES + PICTURES) % PICTURES;
            turn(screen, reel, by > PICTURES / 2 ? by - PICTURES : by);
        }
    }

    /** Picks a code (the last reel left on its first picture) and confirms it; the reels then spin. */
    static void setCode(CodeLockScreen screen) throws InterruptedException {
        turn(screen, 0, 1);
        turn(screen, 1, 2);
        turn(screen, 2, -1);
        tapConfirm(screen);
        screen.waitUntil("configInvalid", false);
        screen.waitUntil("showingFeedback", false);
        waitReelsRest(screen);
    }

    @Test
    public void thePicturesConfirmedAsTheCodeUnlock() throws Exception {
        CodeLockScreen screen = new CodeLockScreen(1011);
        assertTrue(screen.unlock instanceof LockTabPanel);
        assertTrue((Boolean) ReflectionHelpers.getField(screen.unlock, "configInvalid"));
        setCode(screen);
        assertEquals("01,02,04,00", CodeLockScreen.savedCode(1011));
        turnTo(screen, 1, 2, 4, 0);
        assertTrue("01,02,04,00 unlocks", screen.unlocked());
    }
}
