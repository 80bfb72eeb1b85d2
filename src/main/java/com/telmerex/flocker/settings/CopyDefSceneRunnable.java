/*
 * Works through seven numbered steps, from 0 to 6. The step reached is stored through
 * service.saveCopyStep after each success, so a later attempt can resume from it. copyScene reads
 * the starting step from SceneDatabaseUpdater and calls copyStep, which falls through the steps in
 * order. The final step writes the ready config, broadcasts that a scene file was added, inserts
 * the scene row when the provider lacks it, and sets the scene state to 0.
 */
package com.telmerex.flocker.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.StoragePaths;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.resource.IniScene;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;

/**
 * Copies default scene 324 from the assets to storage in resumable steps. It clears
 * CopySceneService.copyingThread once the copy has ended, whether it succeeded or failed.
 */
final class CopyDefSceneRunnable implements Runnable {
    /**
     * Supplies the context, step storage, broadcasts and content resolver used by every step.
     */
    final CopySceneService service;

    CopyDefSceneRunnable(CopySceneService copyDefService) {
        service = copyDefService;
    }

    /**
     * @return true 成功 false 失败
     */
    private boolean copyScene() {
        // This gives at most three attempts. Each attempt, even a successful one, is followed by a
        // one-second sleep, and success is only checked at the top of the next pass.
        byte i = 0;
        boolean bResult = false;
        int copyState = 0;
        while (i < 3) {
            i++;
            if (bResult)
                break;
            // A new updater is built on every pass, and its stored step is the starting point
            // handed to copyStep.
            SceneDatabaseUpdater updater = new SceneDatabaseUpdater(service.getApplicationContext());
            copyState = updater.getStep();
            updater.flush();
            bResult = copyStep(copyState);
            // An interrupt just ends the sleep early and is otherwise ignored.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
        }
        return bResult;
    }

    /**
     * @param index 指定开始复制的步骤
     * @return true 成功 false 失败
     */
    private boolean copyStep(int index) {
        // Each block tests i after the block before it may have raised it, so one call can run
        // from the saved step through to step 6. A failed copy leaves i unchanged, which skips
        // every later block and returns false. For example, starting at 2, a SPRITE success saves
        // 3; a SCRIPT failure then stops with false, and 3 stays saved.
        int i = index;
        try {
            if (AppFeatures.debugLog)
                FileLogger.debug("lock", "copyDefaultScene copyDefToSdCardByStep, step : " + i);
            if (i == 0) {
                // Step 0 prefers a config already in storage and falls back to the bundled asset.
                String path = GlobalParam.getStoragePath() + "/DockLock_Full/SceneData/scene324.ini";
                IniScene scene = IniScene.loadFile(path);
                if (scene == null) {
                    scene = IniScene.loadAssets("SceneData/scene324.ini",service.getApplicationContext());
                }
                // While copying, the scene is marked with state 4 and locked 1. Step 6 later
                // writes state 0 and locked 0.
                scene.setValue("sceneState", "4");
                scene.setValue("sceneLocked", "1");
                scene.setValue("packageName", service.getApplicationContext().getPackageName());
                scene.setValue("startLockTime", "" + System.currentTimeMillis());

                // A failed save here is only printed, and the step still advances to 1.
                try {
                    scene.saveToFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scene.clearEntries();
                service.saveCopyStep(++i);
            }

            if (i == 1) {
                if (StoragePaths.copyAssetDir("Scene/IMAGE", "/DockLock_Full/Scene324/IMAGE/",
                		service.getApplicationContext())) {
                	service.saveCopyStep(++i);
                }
            }

            if (i == 2) {
                if (StoragePaths.copyAssetDir("Scene/SPRITE", "/DockLock_Full/Scene324/SPRITE/",
                		service.getApplicationContext())) {
                	service.saveCopyStep(++i);
                }
            }

            if (i == 3) {
                if (StoragePaths.copyAssetDir("Scene/SCRIPT", "/DockLock_Full/Scene324/SCRIPT/",
                		service.getApplicationContext())) {
                	service.saveCopyStep(++i);
                }
            }

            if (i == 4) {
                if (StoragePaths.copyAssetDir("Scene/MEDIA", "/DockLock_Full/Scene324/MEDIA/",
                		service.getApplicationContext())) {
                	service.saveCopyStep(++i);
                }
            }

            if (i == 5) {
                Context context = service.getApplicationContext();
                String storePath = "/DockLock_Full/Scene324/res.ini";
                // The storage root is added in front unless the path already begins with it.
                if(!storePath.startsWith(GlobalParam.getStoragePath())) {
                	storePath = GlobalParam.getStoragePath() + storePath;
                }
                if (StoragePaths.copyAssetFile("Scene/res.ini", new File(storePath), context)) {
                	service.saveCopyStep(++i);
                }
            }
            if (i == 6) {
                // This try covers the config write and the broadcast. Any exception in it is
                // swallowed, and the database work below still runs.
                try {
                    if (AppFeatures.debugLog)
                        FileLogger.debug("lock", "copyDefaultScene end copy to sdcard,to save config");

                    // Step 6 builds the final config from the asset, not from the file written in
                    // step 0.
                    IniScene scene = IniScene.loadAssets("SceneData/scene324.ini",
                    		service.getApplicationContext());
                    scene.setValue("sceneState", "0");
                    scene.setValue("sceneLocked", "0");
                    scene.setValue("packageName", "");
                    scene.setValue("sceneReady", "1");
                    scene.setValue("startLockTime", "" + System.currentTimeMillis());
                    scene.setValue("packageName", service.getPackageName());
                    // The scene id is taken from the asset config and carried in the broadcast.
                    int sceneId = PackageUtils.toInt(scene.getValue("sceneId"));
                    String newConfPath = GlobalParam.getStoragePath()
                            + "/DockLock_Full/SceneData/scene324.ini";
                    // An existing storage file already in state 0 is left untouched. The asset
                    // config is written when reloadFile returns null or the stored state is not 0.
                    // The broadcast below is sent even if this write fails.
                    try {
                        IniScene fscene = IniScene.reloadFile(newConfPath);
                        if (fscene == null || !"0".equals(fscene.getValue("sceneState"))) {
                            scene.saveToFile(newConfPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 发送场景文件被添加的广播
                    service.sendBroadcast(new Intent("com.brilezo.lock.sence_file_add").putExtra("sceneId",
                            sceneId));
                    scene.clearEntries();
                } catch (Exception e) {
                }

                try {
                    if (AppFeatures.debugLog)
                        FileLogger.debug("lock", "copyDefaultScene ready to insert defScene scene ......");
                    // A row is inserted only when the cursor is null, closed or empty, so an
                    // existing row for scene 324 is never replaced.
                    Cursor cursor = SceneDatabase.querySceneById(service.getApplicationContext(),
                            324);
                    if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                        ContentValues[] values = new ContentValues[1];
                        IniScene scene = IniScene.loadAssets("SceneData/"
                                + String.format("scene%1$s.ini", 324),
                                service.getApplicationContext());
                        values[0] = new ContentValues();
                        // The insert happens only when fillSceneValues accepts the asset scene.
                        if (SceneDatabase.fillSceneValues(scene, values[0])) {
                            service.getContentResolver().bulkInsert(NewSceneContract.contentUri,
                                    values);
                            if (AppFeatures.debugLog)
                                FileLogger.debug("lock", "copyDefaultScene insert def scene success......");
                        }
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The selected id is read before the state change. If scene 324 is the selected
                // scene, it is selected again with the reason text given.
                int sceneCode = SceneDatabase.getSelectedSceneId(service.getApplicationContext());
                SceneDatabase.setSceneState(service.getApplicationContext(), 324, 0);
                if (sceneCode == 324) {
                    SceneDatabase.selectScene(service.getApplicationContext(),
                            324,
                            "CopyDefService getSelectSceneId() == DEFAULT_SCENCE_CODE ");
                }
                service.getContentResolver().notifyChange(SceneDiySaveColumns.contentUri, null);
                // Step 6 returns true even when its inner blocks failed, because their exceptions
                // are caught inside them.
                return true;
            }
        } catch (Exception e) {
            // Any exception from steps 0 to 5 is logged with the step it reached and leads to
            // false.
            e.printStackTrace();
            if (AppFeatures.debugLog)
                FileLogger.debug("lock", "copyDefToSdCardByStep copyDefToSdCardByStep Error...... step: "
                        + i + ", e " + e);
        }
        return false;
    }

    @Override
    public final void run() {
        copyScene();
        CopySceneService.copyingThread = null;
    }
}
