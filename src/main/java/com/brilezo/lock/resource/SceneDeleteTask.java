/*
 * Deletes a downloaded scene on a worker thread and resets its records so it shows as not
 * installed. After a short pause it cancels the scene's queued downloads and resets its guide
 * preferences. It then deletes the scene directory and zip, rewrites scene<id>.ini and res.ini,
 * updates the database rows and broadcasts the change. The listener's onCompleted is called on
 * every path through run, including failures.
 */
package com.brilezo.lock.resource;

import android.content.Intent;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.sync.SceneLoader;

import java.io.File;
import java.util.Iterator;

final class SceneDeleteTask implements Runnable {

    /**
     * Owner of the download queues, listeners and scene flag store that this task updates.
     */
    final ResTaskManager manager;

    final int sceneId;

    /**
     * When true, the ini is saved a second time after the scene-1 cleanup.
     */
    final boolean saveFile;

    final CompletionListener listener;

    SceneDeleteTask(ResTaskManager dataModel, int sceneId,
            boolean saveFile, CompletionListener listener) {
        this.manager = dataModel;
        this.sceneId = sceneId;
        this.saveFile = saveFile;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // 忙等 300 毫秒，期间使用 yield 让其他线程有运行机会
            long start = System.currentTimeMillis();
            // Busy-waits about 300 ms on this thread, yielding on each turn, before any deletion
            // starts.
            while (System.currentTimeMillis() - start < 300L) {
                Thread.yield();
            }
        } catch (Exception e1) {
            // The task reports completion and stops only if printing the stack trace itself fails;
            // otherwise it carries on.
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onCompleted();
                return;
            }
        }

        try {
            if (AppFeatures.debugLog)
                FileLogger.info("FL.ResTaskManager", "deleteScene thread start to run ...");

            if (AppFeatures.debugLog)
                FileLogger.info("FL.ResTaskManager", "取消当前场景下载任务:" + sceneId);
            manager.removeSceneTask(sceneId);
            manager.removeFromUpdateLists(sceneId);

            // 取消待下载
            if (manager.downloadTasks != null && manager.downloadTasks.size() > 0) {
                // Every queued entry is cast to DownloadSceneTask; an entry of another type throws
                // and ends the task through the outer catch, which still notifies the listener.
                Iterator<ResourceTask> downloadTaskItr = manager.downloadTasks.iterator();
                while (downloadTaskItr.hasNext()) {
                    ResourceTask task = downloadTaskItr.next();
                    int id = ((DownloadSceneTask) task).getSceneId();
                    if (id == sceneId) {
                        // Removing through the iterator keeps the loop valid. The entry is also
                        // dropped from runningTasks, its store flag keyed by priority is cleared,
                        // and the download is cancelled.
                        downloadTaskItr.remove();
                        manager.runningTasks.remove(task);
                        manager.downloadTasks.remove(task);
                        manager.sceneStore.setBool(task.getPriority(), false);
                        ((DownloadSceneTask) task).cancel();
                    }
                }
                // The next download starts only when the queue was non-empty before filtering.
                if (AppFeatures.debugLog)
                    FileLogger.info("FL.ResTaskManager", "开启下一个下载任务:" + sceneId);
                // 下一个任务
                manager.runNextDownload();
            }

            // For scene 12 this yields "/DockLock_Full/SceneData/scene12.ini", loaded through the
            // shared IniScene cache.
            String id = String.format("scene%1$s.ini", sceneId);
            String path = "/DockLock_Full/SceneData/" + id;
            IniScene ini = IniScene.loadFile(path);
            SceneCodeSettings setting = new SceneCodeSettings(FLockerApp.appContext);
            int sceneId = this.sceneId;
            // Reopens the guide for this scene with its times count reset to 0, committed
            // synchronously.
            FlockerPreferences.getInstance(FLockerApp.appContext).edit().putBoolean("prefs_scene_guide_open_" + sceneId, true).putInt("prefs_scene_guide_times_" + sceneId, 0).commit();
            String funcType = ini.getValue("funcType", "");
            // Only scenes whose funcType is "3" have their scene code guide state reset.
            if ("3".equals(funcType)) {
                SceneCodeSettings.setSceneCodeGuideOk(false, sceneId);
                SceneCodeSettings.setSceneCodeGuide("", sceneId);
            }
            setting.close();

            if (manager.listener != null) {
                ProgressListener progressListener = manager.listener;
                int id0 = this.sceneId;
            }

            if (ini != null) {
                String sceneDir = GlobalParam.getStoragePath()
                        + "/DockLock_Full/Scene" + this.sceneId;
                // delete scene dir
                FileUtils.deleteQuietly(sceneDir);
                FileUtils.deleteQuietly(SceneResources.getSceneZip(new File(SceneResources.getScenePath()), this.sceneId));

                // Scene 324 is marked with state "2" and every other scene with "1"; the database
                // update at the end makes the same choice.
                ini.setValue("sceneState", this.sceneId == 324 ? "2" : "1");
                ini.setValue("processState", "0");
                ini.setValue("sceneReady", "0");
                ini.setValue("sceneLocked", "0");
                ini.setValue("packageName", "");
                // The total size is read before the save and reused for res.ini and the scene
                // flags below.
                int totalSize = PackageUtils.toInt(ini.getValue(
                        "sceneTotalSize", "0"));
                ini.save();

                // Scene 1 keeps any entry named IMAGE in its directory, deletes all other entries,
                // and loses its DIY config rows.
                if (this.sceneId == 1) {

                    // 保留 IMAGE 目录，删除其余文件
                    File dir = FlockerUtils.getOrCreateDir("/DockLock_Full/Scene" + this.sceneId + "/");
                    String[] fileList = dir.list();
                    if (fileList != null) {
                        for (String name : fileList) {
                            if (!name.equals("IMAGE")) {
                                FileUtils.deleteQuietly(new File(dir,
                                        name));
                            }
                        }
                    }

                    // delete config files record in database
                    DiyConfigDao.deleteAll(FLockerApp.appContext);
                }

                if (this.saveFile) {
                    if (AppFeatures.debugLog)
                        FileLogger.info("FL.ResTaskManager", "保存文件:" + ini.path);

                    ini.save();

                    if (manager.listener != null) {
                        ProgressListener progressListener = manager.listener;
                        int savedId = this.sceneId;
                    }
                }

                // notifyMessage Scene File Change
                if (FLockerApp.appContext != null) {
                    // Receivers get the deleted scene's id under the extra "sceneId".
                    Intent intent = new Intent(
                            "com.brilezo.lock.sence_file_change");
                    intent.putExtra("sceneId", this.sceneId);
                    FLockerApp.appContext.sendBroadcast(intent);
                }

                // 更改场景的res.ini文件
                String resPath = "/DockLock_Full/Scene" + this.sceneId + "/res.ini";
                ResourceConfig config = ResourceConfig.loadFile(resPath);
                // Only a loaded res.ini records the download total, saves the flags with that
                // total and sets its four version numbers to "0" before flushing; clearEntries
                // runs either way.
                if (config.loaded) {
                    config.setValue("downTotalSize",
                            String.valueOf(totalSize));
                    ResTaskManager.getInstance().saveSceneFlags(
                            this.sceneId, 0, totalSize);

                    // 清空配置文件中的版本号
                    config.setValue("scriptVersion",
                            "0");
                    config.setValue("spriteVersion",
                            "0");
                    config.setValue("imageVersion",
                            "0");
                    config.setValue("mediaVersion",
                            "0");
                    config.flush();
                }
                config.clearEntries();

                // saveSceneFlags is called again here with 0 for both values, whether or not
                // res.ini was loaded.
                ResTaskManager.getInstance().saveSceneFlags(this.sceneId,
                        0, 0);

                // 删除res文件
                File file = new File(GlobalParam.getStoragePath() + resPath);
                if (file.exists()) {
                    if (AppFeatures.debugLog)
                        FileLogger.info("FL.ResTaskManager", "删除res文件:" + resPath);
                    // The file is renamed to its path plus a timestamp and the renamed copy is
                    // deleted, so once the rename succeeds the original name is gone even if the
                    // delete fails.
                    File toDelete = new File(file.getAbsolutePath()
                            + System.currentTimeMillis());
                    file.renameTo(toDelete);
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("del",
                                "ResTaskManager deleteScene() to dele file: "
                                        + toDelete.getAbsolutePath());
                    }
                    toDelete.delete();
                }

                // A database failure is only printed, so the loader step and the final state
                // update still run.
                try {
                    if (AppFeatures.debugLog)
                        FileLogger.debug("FL.ResTaskManager", "ResTaskManager deleteScene() to sceneId: "
                                + this.sceneId);
                    SceneDao.deleteScenes(FLockerApp.appContext, this.sceneId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (manager.sceneLoader != null) {
                    if (AppFeatures.debugLog)
                        FileLogger.info("FL.ResTaskManager", "onDelelteScene() run...");
                    SceneLoader sceneLoader = manager.sceneLoader;
                    int deletedId = this.sceneId;
                }
            }

            // The state update and completion callback run even when the ini block is skipped; the
            // local sceneId here equals this.sceneId.
            SceneDatabase.updateSceneState(FLockerApp.appContext, sceneId, this.sceneId == 324 ? 2 : 1, 0);

            if (listener != null)
                listener.onCompleted();
            if (AppFeatures.debugLog)
                FileLogger.info("FL.ResTaskManager", "deleteScene finish ...");

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onCompleted();
        }
    }
}
