package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.object.element.EdgeContainer;
import com.brilezo.lock.object.element.EdgeContainer2;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.FastAppServiceTest;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.common.data.AdAsset;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The lock screen's side bar opens by a slide from its edge strip: its lamp function (type 3) shows
 * the lamp, a tap on which turns the camera's torch on, the next one off; its app page starts the
 * quick app tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideBarFunctionsTest {

    /** The lock screen stops drawing when a test ends, as it does when it pauses. */
    @After
    public void stopLockScreen() {
        if (LockscreenActivity.getInstance() != null) {
            ((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).stopRendering();
        }
    }

    private static void waitTapReady(LampRemind lamp) throws InterruptedException {
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.getField(lamp, "tapPending"); i++) {
            Thread.sleep(30);
        }
        assertTrue((Boolean) ReflectionHelpers.getField(lamp, "tapPending"));
    }

    private static void touch(View view, int action, float x, float y, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void tapAndWait(View view, Rect r, boolean on) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), now);
        touch(view, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), now);
        for (int i = 0; i < 500 && FlashController.on != on; i++) {
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Adds the scene's side bar (type 9019) from a downloaded widget's bin: a touch strip at the
     * right edge for the functions (the left one for the apps), the panel along it.
     */
    static EdgeContainer2 sideBar(LockSceneMode scene) throws Exception {
        MessageRemindTest.writeWidgetBin("43", "MEleEdgeContainer.bin", "{\"itemX\":60,\"itemY\":60,\"itemSpacing\":4,\"touchRectLeft\":450,\"touchRectTop\":150,"
                + "\"touchRectWidth\":30,\"touchRectHeight\":450,\"viewRectLeft\":360,\"viewRectTop\":0,"
                + "\"viewRectWidth\":120,\"viewRectHeight\":700}");
        EdgeContainer2 bar = new EdgeContainer2("MEleEdgeContainer.bin");
        bar.setUseFolder(true);
        bar.setFolder("43");
        scene.addElementToScene(bar);
        return bar;
    }

    static void slide(View view, Rect strip, float dx) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, strip.centerX(), strip.centerY(), down);
        touch(view, MotionEvent.ACTION_MOVE, strip.centerX() + dx / 2, strip.centerY() + 8, down);
        touch(view, MotionEvent.ACTION_MOVE, strip.centerX() + dx, strip.centerY() + 16, down);
        touch(view, MotionEvent.ACTION_UP, strip.centerX() + dx, strip.centerY() + 16, down);
    }

    /** Taps the open bar's item of this function type. */
    static void tapItem(View view, EdgeContainer2 bar, int type) throws InterruptedException {
        Thread.sleep(500);
        float y = 0;
        for (int i = 0; i < 500 && y <= 0; i++) {
            for (Object each : (List<?>) ReflectionHelpers.getField(bar, "visibleItems")) {
                if ((Byte) ReflectionHelpers.getField(each, "type") == type) {
                    // An item's row: the bar's width at the right edge, one slot high above its topY.
                    y = (Float) ReflectionHelpers.getField(each, "topY")
                            - (Float) ReflectionHelpers.getField(bar, "slotHeight") / 2;
                }
            }
            Thread.sleep(20);
        }
        float x = bar.viewRect.right - bar.panelOffset / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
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
        EdgeContainer2 bar = sideBar(scene);
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);

        // A slide from the right strip toward the middle opens the bar.
        slide(view, bar.rightTouchRect, -30);
        assertTrue(bar.open);
        // A tap on its lamp (the item of type 3) shows the lamp.
        tapItem(view, bar, 3);
        LampRemind lamp = (LampRemind) scene.findElementByType(9015);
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

    @Test
    public void aQuickAppOfTheSideBarStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Main");
        FastAppServiceTest.installSystemApp(app, clock);

        LockSceneMode scene = MessageRemindTest.showLockScreen(app);
        // The bar's app page, added beside the bar as the scene does.
        EdgeContainer2 bar = sideBar(scene);
        EdgeContainer apps = new EdgeContainer("EdgeAppContainer.bin");
        scene.addElementToScene(apps);
        apps.setErrorListener(bar);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        View view = LockscreenActivity.getInstance().findViewById(R.id.gameview);
        // A slide from the left strip opens the apps; a tap on the app starts it.
        slide(view, bar.leftTouchRect, 30);
        assertTrue((Boolean) ReflectionHelpers.getField(apps, "expanded"));
        Thread.sleep(500);
        Object item = null;
        for (int i = 0; i < 500 && item == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Object each : (List<?>) ReflectionHelpers.getField(apps, "items")) {
                if (clock.getPackageName().equals(((AdAsset) ReflectionHelpers.getField(each, "appInfo")).getUrl())) {
                    item = each;
                }
            }
        }
        // The item takes touches once it has slid in and the panel stands still.
        for (int i = 0; i < 500 && ((Byte) ReflectionHelpers.getField(item, "state") == 1
                || (Boolean) ReflectionHelpers.getField(apps, "animating") || (Boolean) ReflectionHelpers.getField(apps, "sliding")); i++) {
            Thread.sleep(20);
        }
        float rowHeight = ReflectionHelpers.getField(item, "rowHeight");
        float x = (Integer) ReflectionHelpers.getField(apps, "edgeWidth") / 2f;
        float y = (Float) ReflectionHelpers.getField(item, "baseY") - rowHeight / 2;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started = next;
            }
            Thread.sleep(20);
        }
        assertEquals(clock, started.getComponent());
    }
}
