package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import gpu.ShadowGLSurfaceView;
import gpu.StandInGL10;

/**
 * The store's scene 1018, downloaded and applied: a tap on its container (type 9504) shows the
 * child that the root bin loads into it, the next tap or the back key hides it, a tap on another
 * element leaves it shut; its clock (9004) turns its hands to the time, its battery (9021) draws
 * the level of the last battery broadcast in digits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LampSceneTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    private static StandInGL10 gl() {
        return ShadowGLSurfaceView.shadowOf((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).getGL();
    }

    /** The draws of one half second from now on. */
    private static List<StandInGL10.Draw> draws() throws InterruptedException {
        gl().clearDraws();
        Thread.sleep(500);
        return gl().draws();
    }

    private static boolean drawn(List<StandInGL10.Draw> draws, com.taltenia.Sprite image) {
        for (StandInGL10.Draw d : draws) {
            if (d.texture == image.getTextureId()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTapOnTheContainerShowsItsChildAndTheNextHidesIt() throws Exception {
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1018);
        ContainerElement container = (ContainerElement) scene.findElementByType(9504);
        List<LockElement> children = ReflectionHelpers.getField(container, "children");
        // The root's loadContainerFileName: one picture (type 1000).
        assertEquals(1, children.size());
        com.taltenia.Sprite child = ReflectionHelpers.getField(children.get(0), "sprite");
        assertFalse(container.isExpanded());
        assertFalse(drawn(draws(), child));

        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        // A tap on the wallpaper, where no other element takes touches.
        SideBarFunctionsTest.tap(view, view.getWidth() / 2f, view.getHeight() / 3f);
        assertTrue(container.isExpanded());
        assertTrue(drawn(draws(), child));

        SideBarFunctionsTest.tap(view, view.getWidth() / 2f, view.getHeight() / 3f);
        assertFalse(container.isExpanded());
        assertFalse(drawn(draws(), child));
    }

    @Test
    public void aTapOnAnotherElementLeavesTheContainerShutAndBackShutsItWhenOpen() throws Exception {
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1018);
        ContainerElement container = (ContainerElement) scene.findElementByType(9504);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        // The lamp transition, above it, takes its tap.
        RectF lamp = ReflectionHelpers.getField(scene.findElementByType(9503), "hitRect");
        SideBarFunctionsTest.tap(view, lamp.centerX(), lamp.centerY());
        assertFalse(container.isExpanded());

        SideBarFunctionsTest.tap(view, view.getWidth() / 2f, view.getHeight() / 3f);
        assertTrue(container.isExpanded());
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(container.isExpanded());
    }

    @Test
    public void theClockShowsTheTimeAndTheBatteryTheLevelOfABroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1018);
        ClockWidget clock = (ClockWidget) scene.findElementByType(9004);
        Thread.sleep(300);
        Calendar now = Calendar.getInstance();
        // Hands point down at 0 degrees: the minute hand turns 6 degrees a minute.
        float minute = ReflectionHelpers.getField(clock, "minuteAngle");
        float hour = ReflectionHelpers.getField(clock, "hourAngle");
        assertEquals(now.get(Calendar.MINUTE) * 6 + 180, minute, 6);
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 30 + 180 + now.get(Calendar.MINUTE) * 0.5f, hour, 1);
        List<StandInGL10.Draw> draws = draws();
        assertTrue(drawn(draws, ReflectionHelpers.getField(clock, "hourSprite")));
        assertTrue(drawn(draws, ReflectionHelpers.getField(clock, "minuteSprite")));

        BatteryIndicator battery = (BatteryIndicator) scene.findElementByType(9021);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 73)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals(73, battery.batteryLevel);
        // The digits 7 and 3, left to right.
        draws = draws();
        float seven = Float.NaN;
        float three = Float.NaN;
        for (StandInGL10.Draw d : draws) {
            if (d.texture == battery.batteryValueImages[7].getTextureId()) {
                seven = d.vertices[4];
            } else if (d.texture == battery.batteryValueImages[3].getTextureId()) {
                three = d.vertices[4];
            }
        }
        assertTrue(seven + " < " + three, seven < three);
    }
}
