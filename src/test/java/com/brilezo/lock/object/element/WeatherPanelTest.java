package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.FindCitySettingActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.flocker.settings.ShareDialogTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Scene 1015's weather panel (type 9014), which its side bar's weather item (type 7) opens: a tap
 * on its city opens the city search, whose pick the app's service fetches the weather of; the panel
 * shows it (with its wind); its refresh button with no network asks the user to check it.
 */
public class WeatherPanelTest extends StoreSceneTestBase {

    @Test
    public void theSideBarOpensThePanelWhichChangesTheCityAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.startServices(app);
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1015);
        FunctionEdgeContainer bar = (FunctionEdgeContainer) scene.findElementByType(9019);
        WeatherView weather = (WeatherView) scene.findElementByType(9014);
        View view = gameView();
        // The bar's weather item shows the panel, which slides in.
        SideBarFunctionsTest.slide(view, bar.rightTouchRect, -30);
        assertTrue(bar.open);
        SideBarFunctionsTest.tapItem(view, bar, 7);
        ScenesTabsTest.idleUntil(() -> weather.state == 4);
        assertEquals(4, weather.state);

        // A tap on the panel's city area opens the city search, where the user picks one.
        RectF panel = ReflectionHelpers.getField(weather, "panelRect");
        SideBarFunctionsTest.tap(view, panel.centerX(), panel.centerY());
        Intent[] started = new Intent[1];
        ScenesTabsTest.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(FindCitySettingActivity.class.getName(), started[0].getComponent().getClassName());
        FindCitySettingActivity find = Robolectric.buildActivity(FindCitySettingActivity.class, started[0]).setup().get();
        ((EditText) find.findViewById(R.id.findcityname)).setText("shang");
        shadowOf((ListView) find.findViewById(R.id.listView1)).performItemClick(0);
        assertEquals(101020100, FlockerPreferences.getInstance(app).getInt("prefs_city_code", 0));

        // The app's service fetches the new city's weather (now and forecast) at once.
        StubServer server = StubServer.start();
        ScenesTabsTest.idleUntil(() -> server.received("weather.vendor.example", "/weather/").size() == 2);
        assertEquals("101020100", server.last("weather.vendor.example", "/weather/").param("woeId"));

        // With no network the refresh button asks the user to check it and fetches nothing.
        RectF refresh = ReflectionHelpers.getField(weather, "touchRect");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        SideBarFunctionsTest.tap(view, refresh.centerX(), refresh.centerY());
        ScenesTabsTest.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.check_network_state), ShareDialogTest.latestToast());
        Thread.sleep(300);
        assertEquals(2, server.received("weather.vendor.example", "/weather/").size());

        // Online, the panel shows that city's weather (fetched less than 30 minutes ago).
        shadowOf(network).setActiveNetworkInfo(online);
        SideBarFunctionsTest.tap(view, refresh.centerX(), refresh.centerY());
        WeatherPrefs stored = new WeatherPrefs(app);
        ScenesTabsTest.idleUntil(() -> stored.getUpdateTime() > 0
                && ReflectionHelpers.getField(weather, "lastWeatherCode").equals(stored.getWeatherCode()));
        assertEquals("City 101020100", ReflectionHelpers.getField(ReflectionHelpers.getField(weather, "cityText"), "text"));
        assertEquals(Integer.parseInt(stored.getTemperature()), (int) ReflectionHelpers.getField(weather, "temperature"));
        // Its wind line: the direction the stand-in sends for this city (N) and the level of its
        // speed (1 km/h).
        assertEquals("N wind, calm", ReflectionHelpers.getField(ReflectionHelpers.getField(weather, "windDirectionText"), "text"));
        // The picture of that weather, one of the app's own sprites (96 x 64 at the scale of the screen).
        com.taltenia.sprite.anim.Sprite picture = ReflectionHelpers.getField(weather, "spriteView");
        assertEquals(Math.round(64 * GlobalParam.minScreenSize / 480f), Math.round(picture.getHeight()));
    }
}
