package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.StatisticsPrefs;
import com.telmerex.flocker.common.FlockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The launcher's start-up work: CopySceneService and SettingsService, and the init thread. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher and waits until its init thread has counted the start. */
    private static void launch(Application app) throws InterruptedException {
        int starts = new StatisticsPrefs(app).getReportCount();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 1250 && new StatisticsPrefs(app).getReportCount() == starts; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void startUpCopiesTheDefaultSceneTidiesStorageAndALaterLaunchKeepsIt() throws Exception {
        // Storage is mounted, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FlockerUtils.getPrefs(app).edit().putBoolean("prefs_first_run", false).commit();
        app.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("prefs_agreement", true).commit();
        launch(app);
        Intent copy = null, settings = null, started;
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            copy = name.equals(CopySceneService.class.getName()) ? started : copy;
            settings = name.equals(SettingsService.class.getName()) ? started : settings;
        }
        assertNotNull(settings);
        assertEquals(3, copy.getIntExtra("sceneType", 0));

        // CopySceneService copies the built-in scene 324 from the assets into storage.
        for (int i = 0; i < 1000 && GlobalParam.getStoragePath() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        File root = new File(GlobalParam.getStoragePath() + "/DockLock_Full/");
        File resIni = new File(root, "Scene324/res.ini");
        Robolectric.buildIntentService(CopySceneService.class, copy).create().handleIntent();
        for (int i = 0; i < 2500 && CopySceneService.copyingThread != null; i++) {
            Thread.sleep(20);
        }
        assertTrue(resIni.exists());
        // SettingsService keeps the gallery out of the banner folder.
        new File(root, "AD").mkdirs();
        Robolectric.buildIntentService(SettingsService.class, settings).create().handleIntent();
        assertTrue(new File(root, "AD/.nomedia").exists());

        // A later launch keeps what storage holds.
        launch(app);
        assertTrue(resIni.exists());
    }
}
