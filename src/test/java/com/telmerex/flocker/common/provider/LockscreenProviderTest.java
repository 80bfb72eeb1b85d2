package com.telmerex.flocker.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockscreenProviderTest {

    private static ContentResolver startedProvider() throws InterruptedException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        LockscreenProvider provider = (LockscreenProvider) resolver
                .acquireContentProviderClient(ProviderContract.baseUri).getLocalContentProvider();
        Thread sync = provider.syncThread;
        if (sync != null) {
            sync.join(10000);
        }
        return resolver;
    }

    @Test
    public void firstStartSyncsTheBuiltInScenes() throws Exception {
        ContentResolver resolver = startedProvider();
        Cursor c = resolver.query(NewSceneContract.contentUri,
                new String[] {"scene_id", "scene_name_en", "scene_state", "scene_diy_built_in"},
                null, null, "scene_id");
        assertNotNull(c);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals("DIY", c.getString(1));
        assertEquals(1, c.getInt(3));
        c.moveToNext();
        assertEquals(324, c.getInt(0));
        assertEquals("Classic", c.getString(1));
        assertEquals(0, c.getInt(2));
        c.close();
    }

    @Test
    public void insertQueryAndIncrease() throws Exception {
        ContentResolver resolver = startedProvider();
        ContentValues values = new ContentValues();
        values.put("scene_id", 77);
        values.put("scene_name_en", "Added");
        values.put("scene_down_count", 5);
        Uri row = resolver.insert(NewSceneContract.contentUri, values);
        assertNotNull(row);

        Bundle extras = new Bundle();
        extras.putString("table", "new_scene");
        extras.putString("field", "scene_down_count");
        extras.putInt("increment", 3);
        Bundle result = resolver.call(ProviderContract.baseUri, "increase", null, extras);
        assertTrue(result.getBoolean("result"));

        Cursor c = resolver.query(NewSceneContract.contentUri, new String[] {"scene_down_count"},
                "scene_id=?", new String[] {"77"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(8, c.getInt(0));
        c.close();

        // an unknown column is refused, not run
        extras.putString("field", "scene_down_count; DROP TABLE new_scene");
        assertFalse(resolver.call(ProviderContract.baseUri, "increase", null, extras).getBoolean("result"));
    }

    @Test
    public void upgradeFromVersion3KeepsTheScenes() throws Exception {
        // The database a version 3 install left (its legacy tables, one scene) in place of the
        // one the app made at start, then the provider starts again on it.
        ContentResolver resolver = startedProvider();
        ((LockscreenProvider) resolver.acquireContentProviderClient(ProviderContract.baseUri)
                .getLocalContentProvider()).dbHelper.close();
        RuntimeEnvironment.getApplication().deleteDatabase("qigamelock.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("qigamelock.db"), null);
        old.execSQL("CREATE TABLE TabSetElementNew (objtype, objid, senceId, content)");
        old.execSQL("CREATE TABLE LOCK_TABLE_RES (sceneId, imgVersion, mediaVersion, animVersion, scriptVersion, resVersion, updateRes, totalSize)");
        old.execSQL("CREATE TABLE LOCK_TABLE_ROLE (id, roleName, resName, sceneList, canUse, characterization, roleIcon)");
        old.execSQL("CREATE TABLE goodword (word, type, num)");
        old.execSQL("CREATE TABLE LOCK_TABLE_SCENE (sceneId, sceneName, sceneEnglishName, icon, iconDownLoadAddress, scenePath, curSceneVersion, newSceneVersion, updateScene, newScene, resLoading, resError, resState, canUsed, lastSceneVersion)");
        old.execSQL("INSERT INTO LOCK_TABLE_SCENE VALUES (500, 'Hai', 'Sea', 'i.png', 'http://x/i.png', '/s', 2, 3, 0, 0, 0, 0, 1, 1, 1)");
        old.setVersion(3);
        old.close();

        Robolectric.setupContentProvider(LockscreenProvider.class, ProviderContract.baseUri.getAuthority());
        Cursor c = startedProvider().query(NewSceneContract.contentUri, new String[] {"scene_name_en"},
                "scene_id=?", new String[] {"500"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Sea", c.getString(0));
        c.close();
    }
}
