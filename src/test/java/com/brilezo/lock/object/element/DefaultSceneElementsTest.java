package com.brilezo.lock.object.element;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.taltenia.Sprite;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import gpu.StandInGL10;

/**
 * The elements of the built-in scene 324 (src/main/assets/Scene/SCRIPT/root.bin: wallpaper 1500,
 * time 9502, battery 9505, date and weather 9507), built from their bins the way
 * LockSceneMode.createElement and addToScene do, drawn, and fed the broadcasts they listen to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultSceneElementsTest {
    private final StandInGL10 gl = new StandInGL10();
    private final GlCanvas canvas = new GlCanvas();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalParam.pageCount = 324;
        GlobalParam.widthScale = 1f;
        GlobalParam.heightScale = 1f;
        GlobalParam.minScreenSize = 480;
        GlobalParam.usableHeight = 800;
        GlobalParam.navBarHeight = 0;
        GlobalParam.longSide = 800;
    }

    @After
    public void tearDown() {
        MemoryPool.clear();
    }

    private static <T extends LockElement> T load(T element, StandInGL10 gl) {
        element.onLoad(gl);
        element.onShow();
        return element;
    }

    private static String text(Object label) {
        return ReflectionHelpers.getField(label, "text");
    }

    @Test
    public void sceneShowsWallpaperClockTimeDateAndStoredWeather() {
        WeatherPrefs prefs = new WeatherPrefs(app);
        prefs.setWeatherText("Sunny");
        prefs.setLocation("Hangzhou");
        prefs.setTemperature("25");
        prefs.setWind("NE 3");
        prefs.save();
        prefs.close();

        SceneBackElement back = load(new SceneBackElement("MEleBack.bin"), gl);
        back.onDraw(gl, canvas);
        boolean wallpaperDrawn = false;
        for (StandInGL10.Draw d : gl.draws()) {
            int[] size = gl.textureSize(d.texture);
            wallpaperDrawn |= size != null && size[0] == 480 && size[1] == 800;
        }
        assertTrue("the 480 x 800 wallpaper is drawn", wallpaperDrawn);

        TimeWidget time = load(new TimeWidget("MEleTime.bin"), gl);
        time.onDraw(gl, canvas);
        Calendar now = Calendar.getInstance();
        int hour = DateFormat.is24HourFormat(app) ? now.get(Calendar.HOUR_OF_DAY) : now.get(Calendar.HOUR);
        assertEquals(hour / 10, (int) ReflectionHelpers.getField(time, "hourTensDigit"));
        assertEquals(now.get(Calendar.MINUTE) % 10, (int) ReflectionHelpers.getField(time, "minOnesDigit"));

        DateWeatherObject dateWeather = load(new DateWeatherObject("MEleDateWeather.bin"), gl);
        dateWeather.onDraw(gl, canvas);
        assertEquals("Sunny", dateWeather.weatherText);
        // The element reads the date through android.text.format.Time, on the host's clock.
        Time today = new Time();
        today.setToNow();
        assertEquals(String.valueOf(today.monthDay % 10),
                text(ReflectionHelpers.getField(dateWeather, "dayOnesRenderer")));
        assertEquals(String.valueOf(today.month + 1),
                text(ReflectionHelpers.getField(dateWeather, "monthRenderer")));
    }

    @Test
    public void batteryTimeAndWeatherBroadcastsUpdateTheirElements() {
        // The system always holds a sticky battery broadcast; the element reads it when built.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        BatteryObject battery = load(new BatteryObject("MEleBattery.bin"), gl);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
        assertEquals(20f, battery.level, 0f);
        // From above 10 % up to 25 % the fill is the yellow one.
        assertNotNull(battery.levelImage);
        assertEquals("Scene/IMAGE/battery_yellow.png", battery.levelImage.getName());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
        assertEquals(80f, battery.level, 0f);
        assertNull(battery.levelImage);

        TimeWidget time = load(new TimeWidget("MEleTime.bin"), gl);
        Calendar stale = Calendar.getInstance();
        stale.add(Calendar.MINUTE, 7);
        time.updateTime(stale);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals(Calendar.getInstance().get(Calendar.MINUTE) % 10,
                (int) ReflectionHelpers.getField(time, "minOnesDigit"));

        DateWeatherObject dateWeather = load(new DateWeatherObject("MEleDateWeather.bin"), gl);
        app.sendBroadcast(new Intent("com.brilezo.lock.object.livewether").putExtra("WetherMsg", "Light rain"));
        ShadowLooper.idleMainLooper();
        assertEquals("Light rain", dateWeather.weatherText);
    }
}
