/*
 * Rebuilds the provider's new_scene rows on a background thread from scene ini descriptions. run
 * first reads the selected scene id, then makes sure scenes 324 and 1 have rows, loading their ini
 * files from the app assets when a row is missing or unusable. If a storage path is set, it then
 * scans two storage folders: plain sceneN.ini files, and downloaded scene entries read through
 * SceneResources. Every ini passes through fillSceneValues into a ContentValues and then to
 * LockscreenProvider.upsertScene on the database opened in the constructor. run clears
 * provider.syncThread on its early exit and in its finally block, and sets provider.syncPending
 * when the storage path is empty.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.resource.IniScene;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.InputStream;

public final class SyncScenesThread extends Thread {

    private static final String TAG = "FL.Database";

    /**
     * Id of the scene currently in use, read at the start of run; fillSceneValues compares each
     * ini's id against it, so it must be set before any ini is filled.
     */
    private int selectedSceneId;

    /**
     * Owning provider: source of the database helper and Context, and holder of the syncThread and
     * syncPending fields this thread writes back.
     */
    final LockscreenProvider provider;

    /**
     * Stays null when opening the writable database fails; run then stops before doing any work.
     */
    private SQLiteDatabase database = null;

    public SyncScenesThread(LockscreenProvider provider) {
        this.provider = provider;
        try {
            // Opened on the thread that builds this object, not in run; an SQLiteException is only
            // logged.
            database = provider.dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.w(TAG, "SyncScenesThread failed", e);
        }
    }

    /**
     * Maps scene id to its .ini file in dir; when dir cannot be listed, listFiles gives null and
     * the map comes back empty.
     */
    private SparseArray<File> listSceneFiles(File dir) {
        SparseArray<File> files = new SparseArray<File>();
        File[] fs = dir.listFiles(new SceneFileFilter());
        if (fs != null && fs.length > 0) {
            for (File f : fs) {
                // Example: "scene324.ini" is 12 chars, and substring(5, 8) gives "324". Leading
                // zeros collapse, so scene0324.ini and scene324.ini both map to 324 and the later
                // put wins. A name not of that shape, such as "scene.ini", throws and ends the
                // whole scan in verifyScenes.
                final String name = f.getName();
                // file names look like "scene<id>.ini"
                final int sceneId = Integer.valueOf(name.substring(5, name.length() - 4));
                // SparseArray keeps its keys sorted, so verifyScenes walks the scenes in ascending
                // id order.
                files.put(sceneId, f);
            }
        }
        return files;
    }

    /**
     * Upserts one row per sceneN.ini in the SceneData folder under the storage path, then runs a
     * SceneDatabaseUpdater pass; when that folder is absent it returns without touching the
     * database.
     */
    private void verifyScenes() {
        try {
            String rootPathName = GlobalParam.getStoragePath() + "/DockLock_Full/SceneData/";
            final File scenesDir = new File(rootPathName);
            if (!scenesDir.exists() || !scenesDir.isDirectory()) {
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG, "SyncScenes verifyScenes() return ,"
                            + "because of file not exist");
                    FileLogger.info(TAG, "SyncScenes file getSaveSdPath : "
                            + GlobalParam.getStoragePath());
                    FileLogger.info(TAG, "SyncScenes file path : "
                            + scenesDir.getAbsolutePath());
                }
                return;
            }
            final SparseArray<File> files = listSceneFiles(new File(rootPathName));
            final int size = files.size();
            final ContentValues values = new ContentValues();
            for (int i = 0; i < size; i++) {
                final int sceneId = files.keyAt(i);
                // One ContentValues serves every scene; clearing it keeps keys left by an earlier,
                // partly filled scene out of this one.
                values.clear();
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG , "SyncScenes saveSceneData in verifyScenes()"
                            + " sceneId: " + sceneId + ",mSelectId:" + selectedSceneId);
                }
                // The ini is reopened by a name rebuilt from the key rather than from the listed
                // File, so key 324 always reads SceneData/scene324.ini.
                IniScene ini = IniScene.loadFile(rootPathName + "scene" + sceneId + ".ini");
                // A false result skips this scene: no ini, a sceneId entry that is not an int, or
                // a failure while filling.
                if (fillSceneValues(ini, values)) {
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG , "SyncScenes insert SceneId: "
                                + sceneId + ",mSelectId:" + selectedSceneId);
                    }
                    // The row's scene_id comes from the ini's own sceneId entry, which need not
                    // equal the file-name key.
                    LockscreenProvider.upsertScene(database, values);
                }
            }
            // Reached only when the folder exists and the whole loop finishes without throwing;
            // prepare is called before flush.
            SceneDatabaseUpdater dbUpd = new SceneDatabaseUpdater(provider.getContext()
                    .getApplicationContext());
            dbUpd.prepare();
            dbUpd.flush();
        } catch (Throwable th) {
            // Catching Throwable keeps any failure, including a bad file name in listSceneFiles,
            // inside this scan, so run still goes on to verifyNewScenes.
            Log.w(TAG, "verifyScenes failed", th);
        }
    }
    
    /**
     * Copies one ini into values under the new_scene column names and returns whether that worked.
     * sceneId must parse as an int; every other entry is copied as the string ini.getValue
     * returns. Two columns are derived: scene_in_use is 1 only when the id equals selectedSceneId,
     * and scene_diy_built_in is 1 only for id 1. For example, with selectedSceneId 324, scene 324
     * gets in_use 1 and built_in 0, while scene 1 gets in_use 0 and built_in 1.
     */
    private boolean fillSceneValues(IniScene ini, ContentValues values) {
        if (null == ini) {
            return false;
        }
        int sceneId = 0;
        try {
            // Any exception, a null value included, returns false before values is touched.
            sceneId = Integer.parseInt(ini.getValue("sceneId"));
        } catch (Exception e) {
            return false;
        }
        try {
            values.put("scene_id", sceneId);
            values.put("scene_name_cn", ini.getValue("sceneZName"));
            values.put("scene_name_en", ini.getValue("sceneEName"));
            values.put("scene_author_id", ini.getValue("authorId"));
            values.put("scene_author_name", ini.getValue("authorName"));
            values.put("scene_small_icon_name", ini.getValue("microiconName"));
            values.put("scene_big_icon_name", ini.getValue("iconName"));
            values.put("scene_fun_type", ini.getValue("funcType"));
            values.put("scene_down_count", ini.getValue("newCount"));
            values.put("scene_update_count", ini.getValue("updateCount"));
            values.put("scene_kernel_code", ini.getValue("acceptKernel"));
            values.put("scene_res_ver", ini.getValue("severResVersion"));
            values.put("scene_size", ini.getValue("sceneTotalSize"));
            values.put("scene_update_time", ini.getValue("updateTime"));
            values.put("scene_type", ini.getValue("sceneType"));
            values.put("scene_intro", ini.getValue("intro"));
            values.put("scene_channel", ini.getValue("channel"));
            values.put("scene_fairy", ini.getValue("hasFairy"));
            values.put("scene_in_use", selectedSceneId == sceneId ? 1 : 0);
            values.put("scene_state", ini.getValue("sceneState"));
            values.put("scene_progress_state", ini.getValue("processState"));
            values.put("scene_diy_built_in", 1 == sceneId ? 1 : 0);
        } catch (Exception e) {
            // values may already hold some keys at this point; each caller here clears it before
            // the next use.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unlike listSceneFiles, there is no filter here: every entry, subdirectories included, is
     * keyed by its name minus the last four characters. For example, "324" plus a four-character
     * extension gives 324. A name shorter than four characters, or a stem that is not numeric,
     * is skipped.
     */
    private static SparseArray<File> listNewSceneFiles(File dir) {
        SparseArray<File> files = new SparseArray<File>();
        File[] fs = dir.listFiles();
        if (null == fs) {
            return files;
        }
        for (File f : fs) {
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG , "SyncScenes getDownloadedNewScenes() f: "
                        + f.getName());
            }
            final String name = f.getName();
            final int sceneId;
            try {
                sceneId = Integer.valueOf(name.substring(0, name.length() - 4));
            } catch (RuntimeException e) {
                continue;
            }
            files.put(sceneId, f);
        }
        return files;
    }

    /**
     * Works like verifyScenes for downloaded scenes in <storage>/DockLock_Full/Scene, but reads
     * each ini as ZIP<id>/scene.ini through SceneResources rather than from a plain file.
     */
    private void verifyNewScenes() {
        try {
            String newScenePath = GlobalParam.getStoragePath() + "/DockLock_Full/Scene";
            final File newScenesDir = new File(newScenePath);
            if (!newScenesDir.exists() || !newScenesDir.isDirectory()) {
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG , "SyncScenes verifyNewScenes() return ,"
                            + "because of file not exist");
                    FileLogger.info(TAG, "SyncScenes file getSaveSdPath : "
                            + GlobalParam.getStoragePath());
                    FileLogger.info(TAG, "SyncScenes file path : "
                            + newScenesDir.getAbsolutePath());
                }
                return;
            }
            final SparseArray<File> files = listNewSceneFiles(newScenesDir);
            final int size = files.size();
            final ContentValues values = new ContentValues();
            for (int i = 0; i < size; i++) {
                final int sceneId = files.keyAt(i);
                values.clear();
                String iniName = "ZIP" + sceneId + "/scene.ini";
                InputStream is = SceneResources.openElementStream(iniName, false);
                // A null stream is still handed to IniScene.openStream; only this log line depends
                // on it, and fillSceneValues then decides whether the scene is kept.
                if (is != null) {
                    FileLogger.info(TAG , "SyncScenes verifyNewScenes exist: ");
                }
                IniScene ini = IniScene.openStream(iniName, is);
                if (fillSceneValues(ini, values)) {
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG , "SyncScenes insert New SceneId: "
                                + sceneId + ",mSelectId:" + selectedSceneId);
                    }
                    LockscreenProvider.upsertScene(database, values);
                }
            }
            // Same prepare-then-flush pass as in verifyScenes, reached only when the loop
            // completes.
            SceneDatabaseUpdater dbUpd = new SceneDatabaseUpdater(provider.getContext());
            dbUpd.prepare();
            dbUpd.flush();
        } catch (Throwable th) {
            // As in verifyScenes, a failure is logged and run goes on to
            // ScapeDiyController.checkDiyWallPaperFileName.
            Log.w(TAG, "verifyScenes failed", th);
        }
    }

    @Override
    public void run() {
        // The constructor could not open the database, so the thread clears provider.syncThread
        // and stops.
        if (null == database) {
            provider.syncThread = null;
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG, "SyncScenes run failed ,"
                        + "because of null == mDb ");
            }
            return;
        }
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "SyncScenes run start");
        }
        // Background priority makes the file and database work yield to foreground threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        final long dbBt = System.currentTimeMillis();
        try {
            // get the current SceneId
            selectedSceneId = SceneDatabase.getSelectedSceneId(provider.getContext());
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG, "SyncScenes insert mSelectId: " + selectedSceneId);
            }
            // Shared by the two asset steps; step 2 clears it before reusing it.
            final ContentValues values = new ContentValues();
            // step 1: check default
            boolean isNeedInsertDefault = true;
            Cursor cursor = null;
            try {
                // Looks up scene 324 with the projection SceneDatabase.sceneColumns; the index 27
                // read below refers to that projection's order.
                cursor = database.query("new_scene",
                        SceneDatabase.sceneColumns, "scene_id=?",
                        new String[]{"324"},
                        null, null, null, null);
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG, "SyncScenes insertDefaultScene"
                            + " DEFAULT_SCENE_CODE: 324");
                }
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // An empty value or the literal microSceneIcon.jg at index 27 marks the row
                    // unusable. For example, a row holding microSceneIcon.jg there sets
                    // isNeedInsertDefault to true and the asset copy is loaded again.
                    String fileName = cursor.getString(27);
                    if ((TextUtils.isEmpty(fileName))
                            || ("microSceneIcon.jg".equals(fileName))) {
                        isNeedInsertDefault = true;
                    } else {
                        isNeedInsertDefault = false;
                    }
                } else {
                    isNeedInsertDefault = true;
                }
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG, "SyncScenes DefaultScene insert db: "
                            + isNeedInsertDefault);
                }
            } catch (Exception e) {
                // An exception thrown before the flag is assigned leaves it at its initial true,
                // so the asset copy is loaded.
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG, "SyncScenes insertDefaultScene failed: "
                            + e.getMessage());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (isNeedInsertDefault) { // insert default scene
                try {
                    // String.format turns scene%1$s.ini into scene324.ini, so this reads
                    // SceneData/scene324.ini from the app assets.
                    IniScene ini = IniScene.loadAssets("SceneData"
                            + "/" + String.format("scene%1$s.ini", 324),
                            provider.getContext());
                    if (fillSceneValues(ini, values)) {
                        if (AppFeatures.debugLog) {
                            FileLogger.info(TAG, "SyncScenes insert DefaultScene: "
                                    + values.getAsString("scene_name_cn"));
                        }
                        LockscreenProvider.upsertScene(database, values);
                    }
                    // Inside this try, so a null ini or a failed load is logged instead of ending
                    // run.
                    ini.clearEntries();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (AppFeatures.debugLog) {
                        FileLogger.info(TAG, "SyncScenes insertDefaultScene() run"
                                + " at copyScene error: " + e.getMessage());
                    }
                }
            }
            // step 2: check scene 1
            boolean isNeedInsert1ini = true;
            Cursor cursor1 = null;
            try {
                // Unlike step 1, any row for scene 1 counts as present and its contents are not
                // inspected; a failed query means the asset is loaded.
                cursor1 = database.query("new_scene",
                        SceneDatabase.sceneColumns, "scene_id=?",
                        new String[]{"1"},
                        null, null, null, null);
                if (cursor1 != null && !cursor1.isClosed() && cursor1.getCount() > 0) {
                    isNeedInsert1ini = false;
                } else {
                    isNeedInsert1ini = true;
                }
            } catch (Exception e) {
                isNeedInsert1ini = true;
            } finally {
                if (cursor1 != null) {
                    cursor1.close();
                }
            }
            if (isNeedInsert1ini) { // insert default scene
                // Reads SceneData1/scene1.ini from the assets; this step has no local try, so an
                // exception here reaches the outer catch and skips the storage scans.
                IniScene ini = IniScene
                        .loadAssets("SceneData1" + "/"
                                + String.format("scene%1$s.ini", 1),
                                        provider.getContext());
                values.clear();
                if (fillSceneValues(ini, values)) {
                    if (AppFeatures.debugLog) {
                        Log.i(TAG , "SyncScenes insert DefaultScene: "
                                + values.getAsString("scene_name_cn"));
                    }
                    LockscreenProvider.upsertScene(database, values);
                }
                ini.clearEntries();
            }
            // step:3
            if (TextUtils.isEmpty(GlobalParam.getStoragePath())) {
                // Without a storage path neither folder can be built, so the provider is marked
                // syncPending and syncThread is cleared before returning; the finally block clears
                // it again.
                Log.i(TAG , "SyncScenes run,step 2 ");
                provider.syncPending = true;
                provider.syncThread = null;
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG, "SyncScenes run failed ,"
                            + "because of getSaveSdPath is empty ");
                }
                return;
            }
            // sync scenes from files
            verifyScenes();
            // sync the scenes has been downloaded.
            verifyNewScenes();
            // Reached only when nothing above has thrown out to the outer catch.
            ScapeDiyController.checkDiyWallPaperFileName();

        } catch (Exception er) {
            // Ends the run; the finally block still logs the time and clears syncThread.
            FileLogger.error(TAG, "SyncScenesThread failed: " + er);
        } finally {
            // dbBt is taken before the try, so the time covers every step, an early return on an
            // empty storage path included.
            FileLogger.info(TAG, "SyncScenesThread took "
                    + (System.currentTimeMillis() - dbBt) + " ms.");
            provider.syncThread = null;
        }

    }

}
