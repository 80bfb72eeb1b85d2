package com.brilezo.lock.object.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.functional.SaySceneWidget;
import com.brilezo.lock.object.functional.SideBarFunctionsTest;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.sync.SceneLoader;
import com.telmerex.flocker.settings.ScenesTabsTest;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scene 1017: the wave wallpaper (type 9514, MEleWave.bin: sea.png of the scene's images) and a
 * sprite of say type 501, which opens the card of the scene's sayings (event 9515).
 */
public class WaveSceneTest extends StoreSceneTestBase {

    /**
     * The wave (and the card) ask the server for the scene's theme images on SceneLoader's pool;
     * an answer handled after the test ends would store its rows and image in the next test's app
     * (which a new process does not have), and the wave there would load that image from the
     * scene's package, fail, and the lock screen would fall back to another scene.
     */
    @After
    public void waitForThemeImages() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SceneLoader.executor;
        ScenesTabsTest.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    @Test
    public void aSpriteOverTheWaveWallpaperSaysTheScenesSaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(app, 1017);
        WaveScapeElement wave = (WaveScapeElement) scene.findElementByType(9514);
        assertEquals("/DockLock_Full/Scene1017/IMAGE/sea.png", ReflectionHelpers.getField(wave, "curImagePath"));
        // The sprite, tapped, opens the card, which shows the saying the server sends for this scene.
        RectF sprite = ReflectionHelpers.getField(scene.findElementByType(10001), "hitRect");
        SideBarFunctionsTest.tap(gameView(), sprite.centerX(), sprite.centerY());
        ScenesTabsTest.idleUntil(() -> scene.findElementByType(9515) != null
                && ReflectionHelpers.getField(scene.findElementByType(9515), "contentText") != null);
        SaySceneWidget card = (SaySceneWidget) scene.findElementByType(9515);
        assertEquals("Hello from Wave", ReflectionHelpers.getField(card, "contentText"));
        assertEquals("Wave", ReflectionHelpers.getField(card, "subContentText"));
        assertTrue((Boolean) ReflectionHelpers.getField(card, "visible"));
    }

    @Test
    public void aTapOnTheWaterLeavesARipple() throws Exception {
        LockSceneMode scene = SideBarFunctionsTest.showStoreScene(RuntimeEnvironment.getApplication(), 1017);
        WaveScapeElement wave = (WaveScapeElement) scene.findElementByType(9514);
        // A tap on the water, in the half of the screen away from the sprite.
        RectF sprite = ReflectionHelpers.getField(scene.findElementByType(10001), "hitRect");
        float y = sprite.centerY() < GlobalParam.usableHeight / 2 ? GlobalParam.usableHeight * 3 / 4 : GlobalParam.usableHeight / 4;
        SideBarFunctionsTest.tap(gameView(), GlobalParam.minScreenSize / 2, y);
        // A few frames later the water still moves.
        Thread.sleep(300);
        boolean moving = false;
        for (short h : (short[]) ReflectionHelpers.getField(wave, "waveCurrent")) {
            moving |= h != 0;
        }
        assertTrue(moving);
    }
}
