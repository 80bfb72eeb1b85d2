package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.object.element.EdgeContainer2;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The side bar's lamp function (type 3) shows the lamp over the lock screen; a tap on the lamp
 * turns the camera's torch on, the next one turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideBarFunctionsTest {

    private static void waitTapReady(LampRemind lamp) throws InterruptedException {
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getField(lamp, "tapPending"); i++) {
            Thread.sleep(30);
        }
        assertTrue((Boolean) ReflectionHelpers.getField(lamp, "tapPending"));
    }

    private static void tapAndWait(View view, Rect r, boolean on) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        for (int i = 0; i < 100 && FlashController.on != on; i++) {
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theLampTurnsTheTorchOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: a back camera whose flash has a torch mode.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera device = Camera.open(0);
        Camera.Parameters params = device.getParameters();
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        device.setParameters(params);
        device.release();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        Robolectric.buildService(LockLifeService.class).create();

        LockSceneMode scene = MessageRemindTest.showLockScreen(app);
        // What a tap on the side bar's lamp item hands the scene.
        EdgeContainer2 bar = new EdgeContainer2("EdgeContainer.bin");
        scene.addElementToScene(bar);
        bar.setTouchType((byte) 3);
        bar.onBundle(new Bundle());
        LampRemind lamp = (LampRemind) scene.findElementByType(9015);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        Rect hit = ReflectionHelpers.getField(lamp, "hitArea");

        waitTapReady(lamp);
        tapAndWait(view, hit, true);
        assertTrue(FlashController.on);
        Camera camera = ReflectionHelpers.getStaticField(FlashController.class, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The lamp takes one tap per half second.
        Thread.sleep(600);
        waitTapReady(lamp);
        tapAndWait(view, hit, false);
        assertFalse(FlashController.on);
        assertNull(ReflectionHelpers.getStaticField(FlashController.class, "camera"));
        assertTrue(shadowOf(camera).isReleased());
    }
}
