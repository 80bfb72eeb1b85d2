package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;

import com.brilezo.lock.Wait;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.StoreSceneTestBase;
import com.brilezo.lock.prefs.ReappStore;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.service.FastAppServiceTest;
import com.taltenia.loader.TextureLoader;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.ScenesTabsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * With the app's services up, the quick panel of scene 1003's side bar holds the recommended app
 * not installed yet (com.example.torch, from the app positions the server sends): a tap on it
 * opens its card, whose button opens the app's download; back closes the card, and the quick
 * panel answers again.
 */
public class RecommendedAppCardTest extends StoreSceneTestBase {

    static final String TORCH = "com.example.torch";

    /**
     * The phone's own apps: with this app, nine quick apps. Then the services start as on a phone,
     * and scene 1003 is downloaded, applied and shown.
     */
    static LockSceneMode showSceneWithQuickApps(Application app) throws Exception {
        for (int i = 1; i <= 8; i++) {
            FastAppServiceTest.installSystemApp(app, new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"));
        }
        SideBarFunctionsTest.startServices(app);
        return SideBarFunctionsTest.showStoreScene(app, 1003);
    }

    static void back() {
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LockscreenActivity.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Opens the quick panel twice, each time closed with back: the first opening fetches the
     * recommended apps, the second the icon of each one not installed.
     */
    static void openTwice(Application app, LockSceneMode scene, View view) throws Exception {
        for (int i = 0; i < 2; i++) {
            FastAppPanelTest.openPanel(scene, view, 9);
            back();
            Wait.waitUntil(() -> scene.findElementByType(9016) == null);
            ReappStore kept = new ReappStore(app);
            ScenesTabsTest.idleUntil(() -> String.valueOf(kept.getSavedJson()).contains(TORCH));
        }
    }

    @Test
    public void aRecommendedAppOfTheQuickPanelOpensItsCardWhoseButtonOpensTheDownloadAndBackClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockSceneMode scene = showSceneWithQuickApps(app);
        View view = gameView();
        openTwice(app, scene, view);
        // The download makes the icon's file before its bytes come; the panel takes the icon once it loads.
        ScenesTabsTest.idleUntil(() -> FlockerUtils.getStorageFile("/DockLock_Full/ReAppImage/" + TORCH + ".png") != null
                && TextureLoader.loadBitmap(FlockerUtils.getStorageFile("/DockLock_Full/ReAppImage/" + TORCH + ".png").getAbsolutePath()) != null);
        // From the third opening on it shows the recommended app, at its position (6) in the second row.
        FastAppPanel panel = FastAppPanelTest.openPanel(scene, view, 10);
        Object[] items = ReflectionHelpers.getField(panel, "appItems");
        assertEquals(TORCH, ReflectionHelpers.getField(items[5], "actionName"));
        float offset = FastAppPanelTest.scrollAppsIn(view, panel);
        RectF torch = ReflectionHelpers.getField(items[5], "bounds");
        SideBarFunctionsTest.tap(view, torch.centerX(), torch.centerY() - offset);

        // Its card opens over the panel.
        ScenesTabsTest.idleUntil(() -> ReflectionHelpers.getField(panel, "popupView") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "popupView"), "item") != null);
        PopAppPanel card = ReflectionHelpers.getField(panel, "popupView");
        assertEquals(TORCH, ReflectionHelpers.getField(ReflectionHelpers.getField(card, "item"), "packageName"));
        // Its download button, 205 x 56 units, at the card's hit position.
        float x = card.hitX + 205 * GlobalParam.widthScale / 2;
        float y = card.hitY + 56 * GlobalParam.widthScale / 2;
        SideBarFunctionsTest.tap(view, x, y);
        Intent[] started = new Intent[1];
        ScenesTabsTest.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("http://res.example/locker/app/" + TORCH + ".apk", started[0].getDataString());

        // The user comes back a moment later, when the card has blurred the screen below it.
        Thread.sleep(1000);
        // Back closes the card alone; the quick panel stays and starts the quick app tapped beside it.
        back();
        ScenesTabsTest.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(panel, "popupOpen"));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse((Boolean) ReflectionHelpers.getField(panel, "popupOpen"));
        assertTrue(panel == scene.findElementByType(9016));
        assertNull(ReflectionHelpers.getStaticField(LockSceneMode.class, "overlay"));
        RectF quick = ReflectionHelpers.getField(items[4], "bounds");
        SideBarFunctionsTest.tap(view, quick.centerX(), quick.centerY() - offset);
        ComponentName app4 = new ComponentName((String) ReflectionHelpers.getField(items[4], "actionName"),
                (String) ReflectionHelpers.getField(items[4], "actionTarget"));
        ScenesTabsTest.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(app4, started[0].getComponent());
    }
}
