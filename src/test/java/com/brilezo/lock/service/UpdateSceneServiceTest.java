package com.brilezo.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource.SceneDownloadTest;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.common.FlockerUtils;

import com.telmerex.flocker.common.provider.NewSceneContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/** The periodic scene-list sync asks the server about the stored scenes and keeps its answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSceneServiceTest {

    @Test
    public void sceneListSyncStoresTheServersScenes() {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        for (int id : new int[] {1001, 1002}) {
            ContentValues v = new ContentValues();
            v.put("scene_id", id);
            v.put("scene_name_cn", "old");
            v.put("scene_state", 0);
            v.put("scene_progress_state", 0);
            v.put("scene_get_time", 0L);
            app.getContentResolver().insert(NewSceneContract.contentUri, v);
        }

        Robolectric.buildIntentService(UpdateSceneService.class, new Intent(app, UpdateSceneService.class))
                .create().handleIntent();

        StubServer.Received asked = server.last("lock.vendor.example", "/locker/api/v2/scene/listBySceneCodes");
        assertNotNull(asked);
        assertEquals("1001,1002", asked.param("sceneCodes"));
        assertEquals("Meadow", name(app, 1001));
        assertEquals("Sea", name(app, 1002));
    }

    /**
     * With Wi-Fi auto-update on, a scene whose update is on offer is fetched again on Wi-Fi,
     * under TaskLifeService, and ends installed.
     */
    @Test
    public void wifiAutoUpdateFetchesTheSceneUpdate() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 500 && GlobalParam.getStoragePath() == null; i++) {
            Thread.sleep(50);
        }
        ContentValues v = new ContentValues();
        v.put("scene_id", 1004);
        v.put("scene_name_cn", "Night");
        v.put("scene_state", 2);
        app.getContentResolver().insert(NewSceneContract.contentUri, v);
        FlockerUtils.getPrefs(app).edit().putBoolean("prefs_wifiautoupdate_enabled", true).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int before = server.lock.scene(1004).downloads;

        Robolectric.buildIntentService(UpdateSceneService.class, new Intent(app, UpdateSceneService.class))
                .create().handleIntent();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskLifeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TaskLifeService.class, started).create();
        for (int i = 0; i < 1000 && SceneDownloadTest.state(app, 1004) != 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, SceneDownloadTest.state(app, 1004));
        assertTrue(SceneResources.getSceneArchive(1004).exists());
        assertEquals(before + 1, server.lock.scene(1004).downloads);
    }

    private static String name(Application app, int id) {
        Cursor c = app.getContentResolver().query(NewSceneContract.contentUri, new String[] {"scene_name_cn"},
                "scene_id=?", new String[] {String.valueOf(id)}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
