package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.object.element.EdgeContainer;
import com.brilezo.lock.object.element.FunctionEdgeContainer;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.resource.SceneDownloadTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.service.FastAppServiceTest;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.AdAsset;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.SceneDetailActivity;
import com.telmerex.flocker.settings.ScenesGridActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.graphics.gl10.GlScreen;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gpu.ShadowGLSurfaceView;
import gpu.StandInGL10;
import server.StubServer;

/**
 * A scene from the store (1003), downloaded and applied: it unlocks with a slide; its side bar
 * opens by a slide from its edge strip: its lamp function (type 3) shows the lamp, a tap on which
 * turns the camera's torch on, the next one off; its app page starts the quick app tapped. Its
 * elements of types 9500, 9509 and 9510 draw their images; its sprite, tapped, says a greeting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Run by name, so the lamp's test starts the lock service first (it looks for a flash once a
// process) and the unlock comes last: once unlocked, the lock screen stays away for the process.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SideBarFunctionsTest {

    /**
     * The lock screen stops drawing when a test ends, as it does when it pauses. The next test is a
     * new process, whose provider starts before the app: it must find no app context and no storage
     * root left from this one (it would sync this test's downloaded scene into its new database).
     */
    @After
    public void stopLockScreen() {
        endProcess();
    }

    /** Ends a test of a store scene as its process ends (see stopLockScreen). */
    public static void endProcess() {
        if (LockscreenActivity.getInstance() != null) {
            ((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).stopRendering();
        }
        FLockerApp.appContext = null;
        GlobalParam.storagePath = null;
    }

    /**
     * Starts the app's services as a phone does: CoreService, then each service that it starts
     * (LockLifeService, which fetches the weather and the recommended apps); a bind to CoreService
     * reaches the one running.
     */
    @SuppressWarnings("unchecked")
    public static void startServices(Application app) throws ClassNotFoundException {
        // A service that runs already only takes the new start command.
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        Intent next = new Intent(app, CoreService.class);
        do {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                running.put(name, service);
                if (service.get() instanceof CoreService) {
                    // Screens and services that bind it (START_CORE_SERVICE) reach this one.
                    Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE").setComponent(next.getComponent());
                    shadowOf(app).setComponentNameAndServiceForBindService(next.getComponent(), service.get().onBind(bind));
                }
            }
            service.withIntent(next).startCommand(0, 1);
        } while ((next = shadowOf(app).getNextStartedService()) != null);
    }

    static void waitTapReady(LampRemind lamp) throws InterruptedException {
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.getField(lamp, "tapPending"); i++) {
            Thread.sleep(30);
        }
        assertTrue((Boolean) ReflectionHelpers.getField(lamp, "tapPending"));
    }

    public static void touch(View view, int action, float x, float y, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down);
        touch(view, MotionEvent.ACTION_UP, x, y, down);
    }

    static void tapAndWait(View view, Rect r, boolean on) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), now);
        touch(view, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), now);
        for (int i = 0; i < 500 && FlashController.on != on; i++) {
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Downloads the store's scene 1003, which holds the lock-screen functions, from its detail
     * screen, applies it there as a user does, and shows the lock screen.
     */
    static LockSceneMode showFunctionsScene(Application app) throws Exception {
        return showStoreScene(app, 1003);
    }

    /**
     * Downloads the store's scene of this code from its detail screen (tapped in the store's grid),
     * applies it there as a user does, and shows the lock screen.
     */
    public static LockSceneMode showStoreScene(Application app, int code) throws Exception {
        // Each test is a new process: no lock view built yet.
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        ScenesGridActivity home = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        ScenesTabsTest.rows(home, 2);
        ScenesTabsTest.idleUntil(() -> GlobalParam.getStoragePath() != null);
        ShadowStatFs.registerStats(GlobalParam.getStoragePath(), 100000, 50000, 50000);
        SceneDetailActivity detail = Robolectric.buildActivity(SceneDetailActivity.class,
                ScenesTabsTest.tap(home, 2, code - 1001, 3)).setup().get();
        View button = detail.findViewById(com.telmerex.flocker.R.id.primary_action_button);
        ScenesTabsTest.idleUntil(() -> button.getTag() != null);
        button.performClick();
        ScenesTabsTest.idleUntil(() -> SceneDownloadTest.state(app, code) == 0 && (Byte) button.getTag() == 6);
        button.performClick();
        ScenesTabsTest.idleUntil(() -> SceneDatabase.getSelectedSceneId(detail) == code);
        assertEquals(code, SceneDatabase.getSelectedSceneId(detail));
        LockSceneMode scene = MessageRemindTest.showLockScreen(app);
        // With three scenes on the phone the lock screen first shows how to change scenes, over
        // everything, until the user taps its picture.
        Rect help = ReflectionHelpers.getField(scene.changeScape, "changeScapeRect");
        tap(LockscreenActivity.getInstance().findViewById(R.id.gameview), help.centerX(), help.centerY());
        assertFalse((Boolean) ReflectionHelpers.getField(scene.changeScape, "showOverlay"));
        return scene;
    }

    public static void slide(View view, Rect strip, float dx) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, strip.centerX(), strip.centerY(), down);
        touch(view, MotionEvent.ACTION_MOVE, strip.centerX() + dx / 2, strip.centerY() + 8, down);
        touch(view, MotionEvent.ACTION_MOVE, strip.centerX() + dx, strip.centerY() + 16, down);
        touch(view, MotionEvent.ACTION_UP, strip.centerX() + dx, strip.centerY() + 16, down);
    }

    /** Taps the open bar's item of this function type. */
    public static void tapItem(View view, FunctionEdgeContainer bar, int type) throws InterruptedException {
        Thread.sleep(500);
        float y = 0;
        for (int i = 0; i < 500 && y <= 0; i++) {
            for (Object each : (List<?>) ReflectionHelpers.getField(bar, "visibleItems")) {
                // The item takes taps once it has come in and stands (state 7), the bar no longer
                // animating: both follow drawn frames, slow on a loaded machine.
                if ((Byte) ReflectionHelpers.getField(each, "type") == type
                        && (Byte) ReflectionHelpers.getField(each, "state") == 7
                        && !(Boolean) ReflectionHelpers.getField(bar, "animating")) {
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
    public void elementsOfTypes9500To9510DrawTheirImagesWhereTheirBinsPlaceThem() throws Exception {
        LockSceneMode scene = showFunctionsScene(RuntimeEnvironment.getApplication());
        StandInGL10 gl = ShadowGLSurfaceView.shadowOf((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).getGL();
        gl.clearDraws();
        int frames = gl.clears();
        Thread.sleep(500);
        // The draws of a whole frame since the clear: the GL thread draws them, slow on a loaded machine.
        ScenesTabsTest.idleUntil(() -> gl.clears() > frames);
        List<StandInGL10.Draw> draws = gl.draws();
        // The root bin's MEle9500/9509/9510.bin: a 32 x 32 image each, at x 20, 100 and 180, y 300.
        int[] types = {9500, 9509, 9510};
        Class<?>[] classes = {FunctionalElement9500.class, FunctionalElement9509.class, FunctionalElement9510.class};
        for (int i = 0; i < types.length; i++) {
            LockElement element = scene.findElementByType(types[i]);
            assertTrue(classes[i].isInstance(element));
            com.taltenia.Sprite image = ReflectionHelpers.getField(element, "sprite");
            assertEquals(32, image.getWidth());
            float x = (20 + 80 * i) * element.getDensity() - GlScreen.halfWidth;
            float y = GlScreen.halfHeight - 300 * element.getDensity();
            boolean drawn = false;
            for (StandInGL10.Draw d : draws) {
                // The image's top left corner is the strip's third vertex.
                drawn |= d.texture == image.getTextureId() && d.vertices[4] == x && d.vertices[5] == y;
            }
            assertTrue(types[i] + " drawn at its place", drawn);
        }
    }

    @Test
    public void theStoreSceneUnlocksWithASlide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LockLifeService.class).create();
        showFunctionsScene(app);
        LockscreenActivity activity = LockscreenActivity.getInstance();
        View view = activity.findViewById(R.id.gameview);
        // A slide near the bottom, longer than the scene's slide unlock asks for.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 60, 440, down);
        for (int x = 100; x <= 260; x += 40) {
            touch(view, MotionEvent.ACTION_MOVE, x, 440, down);
            Thread.sleep(20);
        }
        touch(view, MotionEvent.ACTION_UP, 260, 440, down);
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("unlocked", activity.isFinishing());
    }

    /** The device: a back camera whose flash has a torch mode. */
    static void torchDevice(Application app) {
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
    }

    @Test
    public void theLampTurnsTheTorchOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        torchDevice(app);
        Robolectric.buildService(LockLifeService.class).create();

        LockSceneMode scene = showFunctionsScene(app);
        FunctionEdgeContainer bar = (FunctionEdgeContainer) scene.findElementByType(9019);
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
    public void theSpriteSaysAGreetingOfItsSayTypeWhenTapped() throws Exception {
        Robolectric.buildService(LockLifeService.class).create();
        LockSceneMode scene = showFunctionsScene(RuntimeEnvironment.getApplication());
        // MEleSprite.bin: a sprite (type 10001) whose say type is 1.
        RectF sprite = ReflectionHelpers.getField(scene.findElementByType(10001), "hitRect");
        tap(LockscreenActivity.getInstance().findViewById(R.id.gameview), sprite.centerX(), sprite.centerY());
        // The greetings of type 1 are fetched from the server; the box shows one of them.
        ScenesTabsTest.idleUntil(() -> scene.findElementByType(9009) != null
                && ReflectionHelpers.getField(scene.findElementByType(9009), "message") != null);
        MessageShareBox box = (MessageShareBox) scene.findElementByType(9009);
        assertTrue(Arrays.asList("Good morning", "A new day").contains(ReflectionHelpers.getField(box, "message")));
        assertTrue((boolean) ReflectionHelpers.getField(box, "visible"));
    }

    @Test
    public void aQuickAppOfTheSideBarStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Main");
        FastAppServiceTest.installSystemApp(app, clock);

        LockSceneMode scene = showFunctionsScene(app);
        // The bar's app page, which the scene adds beside the bar.
        FunctionEdgeContainer bar = (FunctionEdgeContainer) scene.findElementByType(9019);
        EdgeContainer apps = (EdgeContainer) scene.findElementByType(9012);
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
