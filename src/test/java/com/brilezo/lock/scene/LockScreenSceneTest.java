package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.BatteryObject;
import com.brilezo.lock.object.element.DateWeatherObject;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.TimeDateScene;
import com.brilezo.lock.object.element.TimeWidget;
import com.brilezo.lock.object.functional.DiyItemLayer;
import com.brilezo.lock.object.functional.DiyWordView;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.object.unlock.SlideUnlockView;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.service.LockLifeService;
import com.taltenia.Sprite;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.CodeSettingTest;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import gpu.ShadowGLSurfaceView;
import gpu.StandInGL10;

/**
 * The lock screen started as Android starts it (LockscreenActivity), showing the built-in scene
 * 324 that the provider syncs from src/main/assets/Scene, drawn with the GPU stand-in and touched
 * on its GL view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LockScreenSceneTest {
    private Application app;
    private LockscreenActivity activity;
    private GameView view;
    private ShadowGLSurfaceView surface;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process: no lock view built yet.
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        // The device always holds a sticky battery broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        WeatherPrefs prefs = new WeatherPrefs(app);
        prefs.setWeatherText("Sunny");
        prefs.setTemperature("25");
        prefs.flush();
        FlockerPreferences.getInstance(app).edit().putBoolean("prefs_flocker_enabled", true).commit();
        // The lock service runs before the lock screen shows: it makes the task pools.
        Robolectric.buildService(LockLifeService.class).create();
    }

    /** The lock screen stops drawing when a test ends, as it does when it pauses. */
    @After
    public void stopLockScreen() {
        if (view != null) {
            view.stopRendering();
        }
    }

    private LockSceneMode start() throws InterruptedException {
        activity = Robolectric.buildActivity(LockscreenActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        view = ReflectionHelpers.getField(activity, "gameView");
        surface = ShadowGLSurfaceView.shadowOf(view);
        LockSceneMode scene = LockViewController.getInstance().mainView;
        for (int i = 0; i < 1000 && !scene.isSceneActive(); i++) {
            Thread.sleep(20);
            frame();
        }
        assertTrue("the scene is running", scene.isSceneActive());
        frame();
        return scene;
    }

    private void frame() {
        ShadowLooper.idleMainLooper();
        if (surface != null) {
            surface.drawFrame();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends LockElement> T element(LockSceneMode scene, Class<T> type) {
        List<LockElement> elements = ReflectionHelpers.getField(scene, "eleList");
        for (LockElement e : elements) {
            if (type.isInstance(e)) {
                return (T) e;
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        frame();
    }

    private void slide(float fromX, float toX, float y) {
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        for (float x = fromX + 40; x < toX; x += 40) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_MOVE, toX, y);
        touch(MotionEvent.ACTION_UP, toX, y);
    }

    private void waitUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            frame();
        }
    }

    private static String text(LockElement element, String label) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(element, label), "text");
    }

    /** The clock shows the minute of some moment from since to now. */
    private static void assertShowsMinute(TimeWidget time, Calendar since) {
        int shown = ReflectionHelpers.getField(time, "minOnesDigit");
        int now = Calendar.getInstance().get(Calendar.MINUTE) % 10;
        assertTrue(shown == now || shown == since.get(Calendar.MINUTE) % 10);
    }

    @Test
    public void showsWallpaperClockBatteryStoredWeatherAndUnlock() throws Exception {
        Calendar since = Calendar.getInstance();
        LockSceneMode scene = start();
        // The built-in scene the provider synced is the one selected at first.
        assertEquals(324, GlobalParam.pageCount);
        boolean wallpaperDrawn = false;
        for (StandInGL10.Draw d : surface.getGL().draws()) {
            int[] size = surface.getGL().textureSize(d.texture);
            wallpaperDrawn |= size != null && size[0] == 480 && size[1] == 800;
        }
        assertTrue("the 480 x 800 wallpaper is drawn", wallpaperDrawn);
        assertShowsMinute(element(scene, TimeWidget.class), since);
        assertEquals(20f, (float) ReflectionHelpers.getField(element(scene, BatteryObject.class), "level"), 0f);
        DateWeatherObject dateWeather = element(scene, DateWeatherObject.class);
        assertEquals("Sunny", ReflectionHelpers.getField(dateWeather, "weatherText"));
        // The date comes from android.text.format.Time, on the host's clock.
        Time today = new Time();
        today.setToNow();
        assertEquals(String.valueOf(today.month + 1), text(dateWeather, "monthRenderer"));
        // The year, the separator after the month and the weekday's name read as a date.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(dateWeather, "yearRenderer").trim());
        assertEquals("/", text(dateWeather, "monthSuffixRenderer"));
        assertEquals(new DateFormatSymbols(Locale.US).getWeekdays()[today.weekDay + 1], text(dateWeather, "weekdayRenderer"));
        assertNotNull(element(scene, SlideUnlockView.class));
    }

    @Test
    public void timeBatteryAndWeatherBroadcastsUpdateTheirElements() throws Exception {
        LockSceneMode scene = start();
        BatteryObject battery = element(scene, BatteryObject.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        frame();
        // From above 10 % up to 25 % the yellow fill is drawn over the green one.
        assertEquals("Scene/IMAGE/battery_yellow.png", ((Sprite) ReflectionHelpers.getField(battery, "levelImage")).getName());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TimeWidget time = element(scene, TimeWidget.class);
        Calendar stale = Calendar.getInstance();
        stale.add(Calendar.MINUTE, 7);
        ReflectionHelpers.callInstanceMethod(time, "updateTime",
                ReflectionHelpers.ClassParameter.from(Calendar.class, stale));
        Calendar since = Calendar.getInstance();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The weather service stores a new weather and announces its text.
        app.sendBroadcast(new Intent("com.brilezo.lock.object.livewether").putExtra("WetherMsg", "Light rain"));
        frame();
        assertEquals(80f, (float) ReflectionHelpers.getField(battery, "level"), 0f);
        assertNull(ReflectionHelpers.getField(battery, "levelImage"));
        assertShowsMinute(time, since);
        assertEquals("Light rain", ReflectionHelpers.getField(element(scene, DateWeatherObject.class), "weatherText"));
    }

    @Test
    public void aSlideAlongThePathUnlocksAShortOneDoesNot() throws Exception {
        start();
        slide(100, 180, 700);
        Thread.sleep(300);
        frame();
        assertFalse(activity.isFinishing());
        slide(100, 380, 700);
        waitUntil(() -> activity.isFinishing(), 3000);
        assertTrue("unlocked", activity.isFinishing());
    }

    @Test
    public void aFingerHeldAfterAShortMoveLeavesOneSpark() throws Exception {
        LockSceneMode scene = start();
        touch(MotionEvent.ACTION_DOWN, 100, 700);
        touch(MotionEvent.ACTION_MOVE, 130, 700);
        for (int i = 0; i < 10; i++) {
            frame();
        }
        List<?> sparks = ReflectionHelpers.getField(ReflectionHelpers.getField(element(scene, SlideUnlockView.class), "renderer2"), "particles");
        assertEquals(1, sparks.size());
        touch(MotionEvent.ACTION_UP, 130, 700);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Slides the scene's unlock and waits for the controller to show the code overlay. */
    private Object unlockToOverlay() throws Exception {
        start();
        slide(100, 380, 700);
        waitUntil(() -> ReflectionHelpers.getField(LockViewController.getInstance(), "overlayView") != null, 3000);
        frame();
        return ReflectionHelpers.getField(LockViewController.getInstance(), "overlayView");
    }

    @Test
    public void pinPadUnlocksOnTheRightCodeAndRefusesAWrongOne() throws Exception {
        FlockerPreferences.getInstance(app).edit().putBoolean("prefs_numbercode_enabled", true)
                .putString("prefs_code_setting", "1034").commit();
        assertTrue(unlockToOverlay() instanceof PasswordPad);
        // Keys 1 2 3 sit at y 295 (x 105, 240, 375), 4 5 6 at y 430, 0 at (240, 700).
        for (float[] key : new float[][] {{105, 295}, {240, 295}, {375, 295}, {105, 430}}) {
            tap(key[0], key[1]);
        }
        Thread.sleep(300);
        frame();
        assertFalse("1234 is refused", activity.isFinishing());
        for (float[] key : new float[][] {{105, 295}, {240, 700}, {375, 295}, {105, 430}}) {
            tap(key[0], key[1]);
        }
        waitUntil(() -> activity.isFinishing(), 3000);
        assertTrue("1034 unlocks", activity.isFinishing());
    }

    private void drawPattern(float[][] dots) {
        touch(MotionEvent.ACTION_DOWN, dots[0][0], dots[0][1]);
        for (int i = 1; i < dots.length; i++) {
            float mx = (dots[i - 1][0] + dots[i][0]) / 2, my = (dots[i - 1][1] + dots[i][1]) / 2;
            touch(MotionEvent.ACTION_MOVE, mx, my);
            touch(MotionEvent.ACTION_MOVE, dots[i][0], dots[i][1]);
        }
        float[] last = dots[dots.length - 1];
        touch(MotionEvent.ACTION_UP, last[0], last[1]);
    }

    @Test
    public void aPatternSetInTheCodeSettingUnlocksAndAWrongOneIsRefused() throws Exception {
        // Two of its moves go to a lower-numbered neighbour.
        CodeSettingTest.setPattern(6, 3, 4, 5, 2);
        assertTrue(unlockToOverlay() instanceof FigureCodeView);
        // Dots 0 1 2 at y 295 (x 105, 240, 375), 3 4 5 at y 430, 6 7 8 at y 565.
        drawPattern(new float[][] {{105, 295}, {240, 295}, {375, 295}, {375, 430}});
        Thread.sleep(300);
        frame();
        assertFalse("0125 is refused", activity.isFinishing());
        drawPattern(new float[][] {{105, 565}, {105, 430}, {240, 430}, {375, 430}, {375, 295}});
        waitUntil(() -> activity.isFinishing(), 3000);
        assertTrue("6-3-4-5-2 unlocks", activity.isFinishing());
    }

    private static List<DiyWordView> words(LockSceneMode scene) {
        return ReflectionHelpers.getField(element(scene, DiyItemLayer.class), "items");
    }

    @Test
    public void aSavedDiyPlanIsShownWithItsTextsAndPositions() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        waitUntil(() -> !TextUtils.isEmpty(GlobalParam.getStoragePath()), 3000);
        if (TextUtils.isEmpty(GlobalParam.getStoragePath())) {
            // The host's temporary folders are no volume StoragePaths recognises: store one the
            // way StoragePathTask stores what it found.
            new SceneDatabaseUpdater(app).setStoragePath(app.getExternalCacheDir().getPath());
        }
        // The provider's DIY sync ends with the default plan selected; it is asked again until
        // it has run, as the first one may end early (REQUESTS: IniScene.clearEntries).
        waitUntil(() -> {
            app.sendBroadcast(new Intent("com.brilezo.lock.sync_local_scene_again"));
            return DiySceneDao.getSelectedPlanPath(app) != null;
        }, 5000);
        // A new plan, chosen for the DIY scene.
        DiySceneDao.selectScene(app, ScapeDiyController.createNewDiyPlane(), null);
        SceneDatabase.selectSceneAndNotify(app, 1, "test");
        LockSceneMode scene = start();
        assertEquals(0, words(scene).size());
        // No DIY unlock or clock chosen yet: the built-in ones of the DIY scene.
        assertNotNull(element(scene, SlideUnlockView.class));
        List<?> groups = ReflectionHelpers.getField(element(scene, TimeDateScene.class), "elements");
        List<?> children = ReflectionHelpers.getField(groups.get(0), "children");
        assertTrue(ReflectionHelpers.getField(children.get(0), "drawable") instanceof TimeWidget);
        // The editor leaves one word item, id 1, at (200, 300) in the live settings, and
        // finishing the edit saves the plan on the next frame.
        LockSettings settings = new LockSettings();
        settings.setListOfIds(1, Collections.singletonList("1"));
        settings.setItemInt2("Hello", 1);
        settings.setPrefString("DIY_ITEMVIEW_XY_KEY_1", "{\"x\":200.0,\"y\":300.0}");
        // The save ends with the plan's thumbnail, announced by a broadcast.
        List<Intent> saved = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved.add(intent);
            }
        }, new IntentFilter("com.brilezo.lock.diy.scene.image.change"));
        LockSceneMode.requestDiySave();
        waitUntil(() -> !saved.isEmpty(), 5000);
        // Later edits move the word without saving; the next lock shows the saved plan.
        settings.setPrefString("DIY_ITEMVIEW_XY_KEY_1", "{\"x\":10.0,\"y\":100.0}");
        settings.close();
        activity.finish();

        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        List<DiyWordView> words = words(start());
        assertEquals(1, words.size());
        assertEquals(200f, (float) ReflectionHelpers.getField(words.get(0), "posX"), 0f);
        assertEquals(300f, (float) ReflectionHelpers.getField(words.get(0), "posY"), 0f);
        // The item draws the saved text, written into its texture.
        assertEquals("Hello", new LockSettings().getItemText(1));
        assertTrue((float) ReflectionHelpers.getField(words.get(0), "textWidth") > 0);
    }
}
