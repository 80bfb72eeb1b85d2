package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.brilezo.lock.Wait;

/**
 * The store's scene 1018, downloaded and applied: its lamp transition (type 9503) wakes at a tap
 * and, tapped while it waits, brings the lamp, which turns the torch on and off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LampTransitionTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    @Test
    public void theLampTransitionBringsTheLampThatTurnsTheTorchOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.torchDevice(app);
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1018);
        LampTransition transition = (LampTransition) scene.findElementByType(9503);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        RectF area = ReflectionHelpers.getField(transition, "hitRect");
        float x = area.centerX();
        float y = area.centerY();

        // A tap plays its way to waiting (10004); a tap while it waits brings the lamp (9015).
        SideBarFunctionsTest.tap(view, x, y);
        Wait.waitUntil(() -> transition.getTouchMode() == 10004);
        SideBarFunctionsTest.tap(view, x, y);
        Wait.waitUntil(() -> scene.findElementByType(9015) != null);
        LampRemind lamp = (LampRemind) scene.findElementByType(9015);
        Rect hit = ReflectionHelpers.getField(lamp, "hitArea");

        SideBarFunctionsTest.waitTapReady(lamp);
        SideBarFunctionsTest.tapAndWait(view, hit, true);
        assertTrue(FlashController.on);
        Thread.sleep(600);
        SideBarFunctionsTest.waitTapReady(lamp);
        SideBarFunctionsTest.tapAndWait(view, hit, false);
        assertFalse(FlashController.on);
    }
}
