package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilezo.lock.R;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.functional.MessageRemindTest;
import com.brilezo.lock.object.functional.PopAppPanel;
import com.brilezo.lock.object.functional.SaySceneWidget;
import com.brilezo.lock.object.functional.ShareMessageElement;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.prefs.PlantPrefs;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.FindCitySettingActivity;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;
import com.telmerex.flocker.settings.ShareDialogActivity;
import com.telmerex.flocker.settings.ShareDialogTest;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import server.StubServer;

/**
 * The store's scenes 1015 (Toys), 1016 (Ripple) and 1017 (Wave), downloaded and applied from
 * their detail screens, and their elements used from the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreSceneElementsTest {

    @After
    public void stopLockScreen() {
        if (LockscreenActivity.getInstance() != null) {
            ((GameView) LockscreenActivity.getInstance().findViewById(R.id.gameview)).stopRendering();
        }
    }

    private static View gameView() {
        return LockscreenActivity.getInstance().findViewById(R.id.gameview);
    }

    @Test
    public void theShareSheetSharesTheSceneToWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareDialogTest.bindCoreService();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1015);
        ShareElement share = (ShareElement) scene.findElementByType(1010);
        View view = gameView();
        // A swipe up from the sheet's strip at the bottom (off the feed's pull button in the
        // middle) slides the sheet in; its share button slides it out and shares the screen.
        long down = SystemClock.uptimeMillis();
        float bottom = GlobalParam.usableHeight - 10;
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_DOWN, 30, bottom, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, 30, bottom - 40, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_MOVE, 30, bottom - 80, down);
        SideBarFunctionsTest.touch(view, MotionEvent.ACTION_UP, 30, bottom - 80, down);
        ScenesTabsTest.idleUntil(() -> share.getTop() <= GlobalParam.usableHeight - share.bgHeight + 1);
        Thread.sleep(200);
        RectF button = ReflectionHelpers.getField(ReflectionHelpers.getField(share, "shareButton"), "bounds");
        SideBarFunctionsTest.tap(view, button.centerX(), button.centerY());
        Intent[] started = new Intent[1];
        ScenesTabsTest.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ShareDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("My lock screen", started[0].getStringExtra("ShareContent"));
        assertTrue(new File(started[0].getStringExtra("ShareImagePath")).exists());
        // WeChat is installed: its timeline row sends the screen's picture.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Robolectric.buildActivity(ShareDialogActivity.class, started[0]).setup();
        ListView rows = ShareDialogTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int sent = WXAPIFactory.SENT.size();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(sent);
        assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).exists());
    }

    @Test
    public void aTapWatersThePlantAndItGrowsAStage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1015);
        // MElePlant.bin: one watering (clickCount 1) grows the plant (sprite plant.bin, two frames
        // a stage) by a stage; the first watering of a day always counts.
        PlantElement plant = (PlantElement) scene.findElementByType(3001);
        assertEquals(0, (int) ReflectionHelpers.getField(plant, "level"));
        SideBarFunctionsTest.tap(gameView(), plant.getLeft() + plant.getWidth() / 2, plant.getTop() + plant.getHeight() / 2);
        ScenesTabsTest.idleUntil(() -> (Integer) ReflectionHelpers.getField(plant, "level") == 1);
        assertEquals(1, (int) ReflectionHelpers.getField(plant, "level"));
        PlantPrefs growth = new PlantPrefs(app, "plant.bin");
        assertEquals(1, growth.getLevel());
        assertEquals(0, growth.getWaterCount());
    }

    @Test
    public void theSideBarOpensTheWeatherPanelWhichChangesTheCityAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareDialogTest.bindCoreService();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1015);
        EdgeContainer2 bar = (EdgeContainer2) scene.findElementByType(9019);
        WeatherView weather = (WeatherView) scene.findElementByType(9014);
        View view = gameView();
        // The bar's weather item (type 7) shows the panel, which slides in.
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

        // Its refresh button fetches that city's weather, which the panel then shows.
        RectF refresh = ReflectionHelpers.getField(weather, "touchRect");
        SideBarFunctionsTest.tap(view, refresh.centerX(), refresh.centerY());
        WeatherPrefs stored = new WeatherPrefs(app);
        ScenesTabsTest.idleUntil(() -> stored.getUpdateTime() > 0
                && ReflectionHelpers.getField(weather, "lastWeatherCode").equals(stored.getWeatherCode()));
        assertEquals("101020100", StubServer.start().last("weather.vendor.example", "/weather/").param("woeId"));
        assertEquals("City 101020100", ReflectionHelpers.getField(ReflectionHelpers.getField(weather, "cityText"), "text"));
        assertEquals(Integer.parseInt(stored.getTemperature()), (int) ReflectionHelpers.getField(weather, "temperature"));
        // The picture of that weather, one of the app's own sprites (96 x 64 at the scale of the screen).
        com.taltenia.sprite.anim.Sprite picture = ReflectionHelpers.getField(weather, "spriteView");
        assertEquals(Math.round(64 * GlobalParam.minScreenSize / 480f), Math.round(picture.getHeight()));
    }

    @Test
    public void theRecommendedAppsCardOpensItsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SideBarFunctionsTest.showStoreScene(app, 1015);
        // The next time the phone locks, with the lock service running the app's background
        // tasks (such as the panel's request), the panel pops up over the scene.
        Robolectric.buildService(LockLifeService.class).create();
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        LockSceneMode scene = MessageRemindTest.showLockScreen(app);
        // The scene's panel of type 9023 offers com.example.torch from the server's app positions.
        PopAppPanel panel = (PopAppPanel) scene.findElementByType(9023);
        ScenesTabsTest.idleUntil(() -> ReflectionHelpers.getField(panel, "item") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "item"), "appUrl") != null);
        Object card = ReflectionHelpers.getField(panel, "item");
        assertEquals("com.example.torch", ReflectionHelpers.getField(card, "packageName"));
        // Its download button, 205 x 56 units, at the card's hit position.
        float x = (Float) ReflectionHelpers.getField(panel, "hitX") + 205 * GlobalParam.widthScale / 2;
        float y = (Float) ReflectionHelpers.getField(panel, "hitY") + 56 * GlobalParam.widthScale / 2;
        SideBarFunctionsTest.tap(gameView(), x, y);
        Intent[] started = new Intent[1];
        ScenesTabsTest.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("http://res.example/locker/app/com.example.torch.apk", started[0].getDataString());
    }

    @Test
    public void aTouchRipplesTheWallpaperAndTheSpriteShowsTheScenesMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1016);
        // MEleScape.bin: the wallpaper pond.png in wave mode 2; a touch drops a ripple into its
        // wave grid.
        RippleScapeElement ripple = (RippleScapeElement) scene.findElementByType(9501);
        View view = gameView();
        SideBarFunctionsTest.tap(view, GlobalParam.minScreenSize / 2f, GlobalParam.usableHeight * 0.7f);
        int depth = 0;
        for (short height : (short[]) ReflectionHelpers.getField(ripple, "waveCurrent")) {
            depth += Math.abs(height);
        }
        assertTrue("a ripple", depth > 0);
        // The sprite of say type 100, tapped, shows the wallpaper's message in its styles.
        RectF sprite = ReflectionHelpers.getField(scene.findElementByType(10001), "hitRect");
        SideBarFunctionsTest.tap(view, sprite.centerX(), sprite.centerY());
        ScenesTabsTest.idleUntil(() -> scene.findElementByType(9009) != null);
        ShareMessageElement message = (ShareMessageElement) scene.findElementByType(9009);
        assertEquals("[[A quiet pond.], [Touch the water and watch it ripple.]]",
                Arrays.deepToString((Object[]) ReflectionHelpers.getField(message, "lines")));
        assertTrue((Boolean) ReflectionHelpers.getField(message, "visible"));
    }

    @Test
    public void aSpriteOverTheWaveWallpaperSaysTheScenesSaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1017);
        // MEleWave.bin: the wave wallpaper sea.png of the scene's images.
        WaveScapeElement wave = (WaveScapeElement) scene.findElementByType(9514);
        assertEquals("/DockLock_Full/Scene1017/IMAGE/sea.png", ReflectionHelpers.getField(wave, "curImagePath"));
        // The sprite of say type 501, tapped, opens the card of the scene's sayings, which the
        // server sends for this scene.
        RectF sprite = ReflectionHelpers.getField(scene.findElementByType(10001), "hitRect");
        SideBarFunctionsTest.tap(gameView(), sprite.centerX(), sprite.centerY());
        ScenesTabsTest.idleUntil(() -> scene.findElementByType(9515) != null
                && ReflectionHelpers.getField(scene.findElementByType(9515), "contentText") != null);
        SaySceneWidget card = (SaySceneWidget) scene.findElementByType(9515);
        assertEquals("Hello from Wave", ReflectionHelpers.getField(card, "contentText"));
        assertEquals("Wave", ReflectionHelpers.getField(card, "subContentText"));
        assertTrue((Boolean) ReflectionHelpers.getField(card, "visible"));
    }
}
