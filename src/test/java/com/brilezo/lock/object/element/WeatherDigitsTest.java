package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.brilezo.lock.R;
import com.brilezo.lock.Wait;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.ChooseCitySettingActivity;
import com.telmerex.lib.graphics.gl10.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import gpu.ShadowGLSurfaceView;
import gpu.StandInGL10;
import server.StubServer;

/**
 * With a city picked in the settings, whose weather comes from the weather server, the store's
 * scene 1019, downloaded and applied: its weather effect (type 9020) plays the scene's animation of
 * that weather, its weather digits (9024) show the temperature; without weather, their no-data
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherDigitsTest {

    @After
    public void stopLockScreen() {
        SideBarFunctionsTest.endProcess();
    }

    @Test
    public void withoutWeatherTheDigitsShowTheirNoDataPicture() throws Exception {
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1019);
        WeatherDigitsView digits = (WeatherDigitsView) scene.findElementByType(9024);
        assertTrue((Boolean) ReflectionHelpers.getField(digits, "liveHidden"));
        com.taltenia.Sprite noData = ReflectionHelpers.getField(digits, "liveErrorIcon");
        com.taltenia.Sprite[] images = ReflectionHelpers.getField(digits, "liveWeatherDigits");
        StandInGL10 gl = ShadowGLSurfaceView.shadowOf((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).getGL();
        gl.clearDraws();
        Thread.sleep(500);
        boolean noDataDrawn = false;
        for (StandInGL10.Draw d : gl.draws()) {
            noDataDrawn |= d.texture == noData.getTextureId();
            for (com.taltenia.Sprite digit : images) {
                assertFalse(digit.getTextureId() != 0 && d.texture == digit.getTextureId());
            }
        }
        assertTrue(noDataDrawn);
    }

    @Test
    public void theEffectAndTheDigitsShowTheWeatherOfThePickedCity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's services run: the core service, bound by the life service, which fetches the weather.
        IBinder core = Robolectric.buildService(CoreService.class).create().get()
                .onBind(new Intent("com.telmerex.flocker.START_CORE_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.brilezo.lock", CoreService.class.getName()), core);
        Robolectric.buildService(LockLifeService.class).create();
        StubServer.start();

        // The user picks a city in the settings; its weather comes in.
        ChooseCitySettingActivity choose = Robolectric.buildActivity(ChooseCitySettingActivity.class).setup().get();
        GridView cities = (GridView) choose.findViewById(R.id.settings_gv_city);
        View first = cities.getChildAt(0);
        cities.performItemClick(first, 0, 0);
        WeatherPrefs prefs = new WeatherPrefs(app);
        Wait.waitUntil(() -> !TextUtils.isEmpty(prefs.getLiveWeather()) && prefs.getWeatherCode() >= 0);

        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1019);
        // The weather effect plays the scene's animation of that weather.
        WeatherView effect = (WeatherView) scene.findElementByType(9020);
        Object widget = ReflectionHelpers.getField(effect, "weatherEffect");
        assertNotNull(ReflectionHelpers.getField(widget, "currentEffect"));
        assertEquals(prefs.getWeatherCode(), (int) (Integer) ReflectionHelpers.getField(widget, "effectType"));

        WeatherDigitsView digits = (WeatherDigitsView) scene.findElementByType(9024);
        assertFalse((Boolean) ReflectionHelpers.getField(digits, "liveHidden"));
        String live = prefs.getLiveWeather();
        int temperature = Integer.parseInt(live.replaceAll("[^0-9-]", ""));
        assertEquals(temperature, (int) (Integer) ReflectionHelpers.getField(digits, "liveTemp"));
        // Its digits are drawn, tens before units.
        com.taltenia.Sprite[] images = ReflectionHelpers.getField(digits, "liveWeatherDigits");
        StandInGL10 gl = ShadowGLSurfaceView.shadowOf((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).getGL();
        gl.clearDraws();
        Thread.sleep(500);
        List<StandInGL10.Draw> draws = gl.draws();
        String text = String.valueOf(Math.abs(temperature));
        float last = -Float.MAX_VALUE;
        for (char c : text.toCharArray()) {
            float x = Float.NaN;
            for (StandInGL10.Draw d : draws) {
                if (d.texture == images[c - '0'].getTextureId() && d.vertices[4] > last) {
                    x = Float.isNaN(x) ? d.vertices[4] : Math.min(x, d.vertices[4]);
                }
            }
            assertFalse(c + " of " + text + " drawn", Float.isNaN(x));
            last = x;
        }
    }
}
