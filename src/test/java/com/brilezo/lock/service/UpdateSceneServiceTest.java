package com.brilezo.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.NewSceneContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
