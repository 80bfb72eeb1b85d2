package com.brilezo.lock.object.functional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.StoreSceneTestBase;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.settings.ScenesTabsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scene 1015's panel of type 9023 offers com.example.torch, from the app positions the server
 * sends, as a card over the lock screen; its download button opens the app's download.
 */
public class RecommendedAppCardTest extends StoreSceneTestBase {

    /**
     * Applies scene 1015 from the store; the next time the phone locks, with the lock service
     * running the app's background tasks (such as the panel's request), the panel loads again.
     */
    static PopAppPanel lockAgainWithTheService(Application app) throws Exception {
        SideBarFunctionsTest.showStoreScene(app, 1015);
        Robolectric.buildService(LockLifeService.class).create();
        ReflectionHelpers.setStaticField(LockViewController.class, "inst", null);
        LockSceneMode scene = MessageRemindTest.showLockScreen(app);
        return (PopAppPanel) scene.findElementByType(9023);
    }

    @Test
    public void theCardsButtonOpensTheAppsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PopAppPanel panel = lockAgainWithTheService(app);
        ScenesTabsTest.idleUntil(() -> ReflectionHelpers.getField(panel, "item") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "item"), "appUrl") != null);
        Object card = ReflectionHelpers.getField(panel, "item");
        assertEquals("com.example.torch", ReflectionHelpers.getField(card, "packageName"));
        // Its download button, 205 x 56 units, at the card's hit position.
        float x = panel.hitX + 205 * GlobalParam.widthScale / 2;
        float y = panel.hitY + 56 * GlobalParam.widthScale / 2;
        SideBarFunctionsTest.tap(StoreSceneTestBase.gameView(), x, y);
        Intent[] started = new Intent[1];
        ScenesTabsTest.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("http://res.example/locker/app/com.example.torch.apk", started[0].getDataString());
    }
}
