/*
 * Runs on IntentService's worker thread to decide whether the default scene 324 must be copied to
 * storage; if so, it starts CopyDefSceneRunnable on a new thread. The check first waits up to ten
 * seconds for GlobalParam's storage path. It copies when the scene ini is missing, unreadable or
 * in state "4", when the scene folder or its res.ini is missing, or when the bundled res.ini has a
 * higher resVersion. copyingThread and copyStartTime are static, so a copy started within the last
 * minute blocks new ones across service instances. Most copy paths first reset the stored copy
 * step to 0.
 */
package com.telmerex.flocker.settings;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.resource.IniScene;
import com.brilezo.lock.resource.ResourceConfig;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;

public class CopySceneService extends IntentService {
    /**********
     * record default scene start copying stime
     *********/
    private static long copyStartTime;
    /**
     * Last started copy runnable; while non-null, together with copyStartTime, it marks a copy as
     * possibly still running.
     */
    static CopyDefSceneRunnable copyingThread;

    /**
     * The class name is handed to IntentService as the name of its worker thread.
     */
    public CopySceneService() {
        super(CopySceneService.class.getSimpleName());
    }

    /**
     * Writes the step through SceneDatabaseUpdater and flushes it at once; logging happens only
     * when AppFeatures.debugLog is on.
     */
    final void saveCopyStep(int step) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "copyDefaultScene saveDefCopyStep ..... step: " + step);
        }
        SceneDatabaseUpdater updater = new SceneDatabaseUpdater(getApplicationContext());
        updater.setCopyStep(step);
        updater.flush();
    }

    /**
     * 开启拷贝线程.
     * 当sdcard 情况不好时，会假定调用的时候已经保证了sdcard 情况是正常的。所以可能造成失败.
     */
    private void startCopyIfNeeded() {
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "copyDefaultScene Start, sCopingThread is null : "
                    + (copyingThread == null));
        }
        // A copy started 60 seconds ago or less makes this call return. An older one is treated as
        // stale and its reference dropped, so the check goes ahead.
        if (null != copyingThread) {
            /**防止该服务多次开启，只有上一个进程运行完在进入单次运行单元*/
            if (System.currentTimeMillis()
                    - copyStartTime <= 60000L) {
                if (AppFeatures.debugLog) {
                    FileLogger
                            .debug("lock", "copyDefaultScene Start, sCopingThread is working, wait a moment.");
                }
                return;
            } else {
                if (AppFeatures.debugLog) {
                    FileLogger
                            .debug("lock",
                                    "copyDefaultScene Start, sCopingThread is working so long, should exit."
                                            + "time = "
                                            + (System.currentTimeMillis() - copyStartTime));
                }
                copyingThread = null;
            }
        }

        // Polls every 100 ms for at most 10 s; if the path is still empty after that, the check
        // carries on with the empty path.
        if (TextUtils.isEmpty(GlobalParam.getStoragePath())) {
            long initStartTime = System.currentTimeMillis();
            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "copyDefaultScene GolbParam.getSaveSdPath() is null,wait it to be inited");
            }
            while ((System.currentTimeMillis() - initStartTime) < 10000L && TextUtils.isEmpty(GlobalParam.getStoragePath())) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
        }
        // The path under the storage root is /DockLock_Full/SceneData/scene324.ini.
        String defScenePath = "/DockLock_Full/SceneData/" + String.format("scene%1$s.ini", Integer.valueOf(324));
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "copyDefaultScene getSaveSdPath: " + GlobalParam.getStoragePath());
        }
        File defSceneConfig = new File(GlobalParam.getStoragePath() + defScenePath);
        // A missing ini resets the step to 0 and starts the copy. An ini that loads as null goes
        // to the copy without a step reset.
        if (defSceneConfig.exists()) {
            IniScene defaultgSceneConfig = IniScene.loadFile(defScenePath);
            if (defaultgSceneConfig != null) {
                // State "4" copies again and keeps the stored step. Every branch clears the loaded
                // entries once the value has been read.
                if (defaultgSceneConfig.getValue("sceneState", "0").equals("4")) {
                    defaultgSceneConfig.clearEntries();

                    if (AppFeatures.debugLog) {
                        FileLogger.debug("lock", "copyDefaultScene SceneConfig is copy state, so copy again.");
                    }
                    startCopyThread();
                    return;
                } else {

                    defaultgSceneConfig.clearEntries();
                    // getOrCreateDir may still leave the folder absent. That case, like a missing
                    // res.ini, resets the step and falls through to the copy.
                    File sceneSaveFold = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene324/");
                    if (!sceneSaveFold.exists()) {
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("lock", "copyDefaultScene Scece Forld is not exists, so copy by step 0.");
                        }
                        saveCopyStep(0);
                    } else {
                        File sceneResConfig = new File(sceneSaveFold, "res.ini");
                        if (!sceneResConfig.exists()) {
                            if (AppFeatures.debugLog) {
                                FileLogger.info("lock", "copyDefaultScene res.ini is not exist,so copy again.");
                            }
                            saveCopyStep(0);
                        } else {
                            ResourceConfig sceneResConfigExpr = ResourceConfig.loadFile(sceneResConfig.getAbsolutePath());
                            ResourceConfig assetResConfig = ResourceConfig.loadAssets("Scene/res.ini", getApplicationContext());
                            String oldResVerStr = sceneResConfigExpr.getValue("resVersion", "0");
                            String newResVerStr = assetResConfig.getValue("resVersion", "0");
                            // Versions that are not numbers become -1. With stored "3" and bundled
                            // "5" the copy runs. With equal versions, or bundled "2" against
                            // stored "3", nothing happens and no thread starts.
                            int oldResVer = PackageUtils.toInt(oldResVerStr, -1);
                            int newResVer = PackageUtils.toInt(newResVerStr, -1);
                            sceneResConfigExpr.clearEntries();
                            assetResConfig.clearEntries();
                            if (newResVer <= oldResVer) {
                                if (AppFeatures.debugLog) {
                                    FileLogger.debug("lock", "copyDefaultScene do nothing");
                                }
                                return;
                            }
                            if (AppFeatures.debugLog) {
                                FileLogger.info("lock",
                                        "copyDefaultScene resverasi > resveri,so copy again.");
                            }
                            saveCopyStep(0);
                        }
                    }
                }
            } else {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("lock", "copyDefaultScene SceneConfig can't load, so copy again.");
                }
            }
            // Reached after a null ini or a step reset in the branches above.
            startCopyThread();
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.debug("lock", "copyDefaultScene SceneConfig is not exist, so copy again.");
            }
            saveCopyStep(0);
            startCopyThread();
        }
    }

    /**
     * single copying thread
     *
     */
    private void startCopyThread() {
        // The scene-change broadcast for id 324 goes out before the thread starts. copyStartTime
        // is taken just before the runnable is created, so the 60-second guard counts from here.
        try {
            Intent intent = new Intent("com.brilezo.lock.sence_file_change");
            intent.putExtra("sceneId", 324);
            sendBroadcast(intent);
            /** 记录开始拷贝的时间**/
            copyStartTime = System.currentTimeMillis();

            copyingThread = new CopyDefSceneRunnable(this);
            Thread thread1 = new Thread(copyingThread);
            thread1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // A missing extra counts as type 1. Types 1 and 3 both run the check, others are
                // ignored, and any exception is dropped.
                int sceneType = intent.getIntExtra("sceneType", 1);
                switch (sceneType) {
                    case 1:
                        //开始拷贝sceneConfig
                        startCopyIfNeeded();
                        break;
                    case 3:
                        //开始拷贝sceneConfig
                        startCopyIfNeeded();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
}
