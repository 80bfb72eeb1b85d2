package com.brilezo.lock.service;

import static com.brilezo.lock.Wait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;

import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.weather.CityCodeHelper;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.lockscreen.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.StubServer;

/**
 * When LockLifeService is connected to CoreService, the weather of the stored city is fetched,
 * stored and broadcast to the lock screen; a city change fetches the new city's weather.
 */
@RunWith(RobolectricTestRunner.class)
public class LockLifeWeatherTest {

    @Test
    public void weatherOfTheStoredCityIsFetchedAndBroadcast() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TaskManager.getInstance().cancelAll();
        FlockerUtils.getPrefs(app).edit().putInt("prefs_city_code", 2151330).commit();
        IBinder core = Robolectric.buildService(CoreService.class).create().get()
                .onBind(new Intent("com.telmerex.flocker.START_CORE_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.brilezo.lock", CoreService.class.getName()), core);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));

        Robolectric.buildService(LockLifeService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        waitUntil(() -> server.last("weather.vendor.example", "/weather/v2/weatherlive") != null
                && server.last("weather.vendor.example", "/weather/v2/weatherprediction") != null);
        assertEquals("2151330", server.last("weather.vendor.example", "/weather/v2/weatherlive").param("woeId"));
        waitUntil(() -> sent(app, "com.brilezo.lock.object.livewether") && sent(app, "com.brilezo.lock.object.prewether"));
        WeatherPrefs prefs = new WeatherPrefs(app);
        assertTrue(prefs.getLiveWeather(), prefs.getLiveWeatherTime() > 0 && prefs.getLiveWeather().matches("-?\\d+°C"));
        assertTrue(prefs.getForecastJson().contains("\"city\""));
        Intent live = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            live = "com.brilezo.lock.object.livewether".equals(i.getAction()) ? i : live;
        }
        assertEquals(prefs.getWeatherText(), live.getStringExtra("WetherMsg"));
        assertEquals(2151330, CityCodeHelper.cityCode);

        // The user picks another city.
        app.sendBroadcast(new Intent("com.brilezo.lock.city.change").putExtra("citycode", 2151849));
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> server.last("weather.vendor.example", "/weather/v2/weatherlive") != null
                && "2151849".equals(server.last("weather.vendor.example", "/weather/v2/weatherlive").param("woeId")));
        assertEquals(2151849, FlockerUtils.getPrefs(app).getInt("prefs_city_code", 0));
    }

    private static boolean sent(Application app, String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
