package com.brilezo.lock.resource;

import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.sync.HttpSender;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.locker.api.dtd.SceneResData;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads one scene package for {@link ResTaskManager} (task name "1005").
 * <p>
 * The server is asked for the scene's resource list, the package it names is fetched into the
 * scene folder, and once complete it becomes the scene's archive Scene/&lt;id&gt;.zip, which the
 * scene engine reads. Its scene.ini becomes SceneData/scene&lt;id&gt;.ini, marked downloaded
 * (sceneState 0, processState 0), the provider row follows, and "com.brilezo.lock.sence_file_add"
 * tells the app. A stopped download keeps its part file and goes on from there next time.
 */
public final class DownloadSceneTask extends ResourceTask implements ProgressCallback,
        com.brilezo.lock.download.TaskCallback {
    /** The scene format this app reads, sent as kernelCode; a scene needing a newer one is refused. */
    static final int KERNEL_CODE = 14;

    int sceneId;
    long lastUpdate;
    volatile boolean cancelled;
    private Callback callback;
    private volatile int progress;
    private boolean answered;
    private int resultType;
    private long resVersion;
    private MultiDownManager downloader;

    DownloadSceneTask(ResTaskManager manager, String name) {
        this.worker = manager;
        setName(name);
    }

    public final int getSceneId() {
        return sceneId;
    }

    public final void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Percent of the package downloaded so far.
     */
    public final int getProgress() {
        return progress;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (isRunning()) {
            return;
        }
        cancelled = false;
        answered = false;
        setRunning(true);
        setStartTime(System.currentTimeMillis());
        lastUpdate = System.currentTimeMillis();
        new Thread(this, "DownloadScene" + sceneId).start();
    }

    @Override
    public void run() {
        try {
            IniScene ini = ResTaskManager.sceneFile(sceneId);
            if (ini != null && ini.loaded) {
                ini.setValue("processState", "1");
                ini.save();
            }
            // The answer arrives in onUpdateResult on this thread; a failed request gives none.
            new ResourceUpdateTask(this, 0, 0, 0, 0, KERNEL_CODE).run();
            if (!answered) {
                finish(false);
            }
        } catch (Exception e) {
            FileLogger.error(e);
            finish(false);
        }
    }

    /**
     * Takes the server's resource list and starts fetching the scene package it names. A scene
     * the server refuses leaves the queue and its row stops downloading.
     */
    final void onUpdateResult(UpdateSceneResResult result) {
        answered = true;
        if (cancelled) {
            finish(false);
            return;
        }
        if (result != null && !result.isSuccess()) {
            SceneDatabase.setSceneProgressState(FLockerApp.appContext, sceneId, 0);
            ((ResTaskManager) worker).removeSceneTask(sceneId);
            finish(false);
            return;
        }
        List<SceneResData> resList = result != null && result.isSuccess() ? result.getResList() : null;
        if (resList == null || resList.isEmpty()) {
            finish(false);
            return;
        }
        if (result.getAcceptKernel() > KERNEL_CODE) {
            SceneDatabase.setSceneKernelCode(FLockerApp.appContext, sceneId, (int) result.getAcceptKernel());
            finish(false);
            return;
        }
        resultType = result.getType();
        resVersion = result.getResVersion();
        DownloadRequest request = new DownloadRequest();
        request.key = resList.get(0).getResUrl();
        request.name = "scene" + sceneId;
        request.filePath = new File(SceneResources.getScenePath(), sceneId + ".down").getAbsolutePath();
        request.maxTries = 3;
        request.listener = this;
        downloader = new MultiDownManager();
        downloader.addTask(request);
        downloader.setListener(this);
        downloader.startDownloading();
    }

    @Override
    public void onProgress(DownloadRequest task, long downBytes, long totalBytes) {
        lastUpdate = System.currentTimeMillis();
        progress = totalBytes > 0 ? (int) (downBytes * 100 / totalBytes) : 0;
        ProgressListener listener = ((ResTaskManager) worker).getListener();
        if (listener != null) {
            listener.onProgress(sceneId, progress);
        }
    }

    @Override
    public void onTaskFinished(DownloadRequest task, boolean completed, boolean lastTask) {
        if (completed && !cancelled) {
            finish(install(new File(task.filePath)));
        } else {
            finish(false);
        }
    }

    /**
     * Makes the downloaded package the scene's archive and its ini the scene's ini.
     */
    private boolean install(File file) {
        Context context = FLockerApp.appContext;
        String iniPath = "/DockLock_Full/SceneData/" + ResTaskManager.sceneFileName(sceneId);
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            ZipEntry entry = zip.getEntry("scene.ini");
            if (entry == null) {
                return false;
            }
            File iniFile = new File(GlobalParam.getStoragePath() + iniPath);
            FileUtils.ensureDirectory(iniFile.getParentFile());
            InputStream in = zip.getInputStream(entry);
            OutputStream out = new FileOutputStream(iniFile);
            try {
                FileUtils.copyStream(in, out);
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            FileLogger.error(e);
            return false;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Exception e) {
            }
        }
        SceneResources.closeZipFile();
        File archive = SceneResources.getSceneArchive(sceneId);
        FileUtils.deleteQuietly(archive);
        if (!file.renameTo(archive)) {
            return false;
        }
        try {
            IniScene ini = IniScene.loadFile(iniPath);
            ini.reload();
            ini.setValue("sceneId", String.valueOf(sceneId));
            ini.setValue("sceneState", "0");
            ini.setValue("processState", "0");
            ini.setValue("sceneLocked", "0");
            ini.setValue("sceneReady", "1");
            ini.setValue("severResVersion", String.valueOf(resVersion));
            ini.save();
        } catch (Exception e) {
            FileLogger.error(e);
            return false;
        }
        SceneDatabase.updateSceneState(context, sceneId, 0, 0);
        ((ResTaskManager) worker).removeSceneTask(sceneId);
        context.sendBroadcast(new Intent("com.brilezo.lock.sence_file_add").putExtra("sceneId", sceneId));
        HttpSender.reportSceneDownload(sceneId, resultType);
        if (AppFeatures.debugLog) {
            FileLogger.info("FL.ResTaskManager", "scene downloaded: " + sceneId);
        }
        return true;
    }

    /**
     * Ends this run: the manager drops the task and starts the next queued one. A run that failed
     * without the server's refusal keeps its queue entry, so the scene is tried again later.
     */
    private void finish(boolean success) {
        if (!isRunning()) {
            return;
        }
        setRunning(false);
        if (success) {
            progress = 100;
        }
        downloader = null;
        worker.onTaskFinished(this);
    }

    /**
     * Stop the download; the part fetched so far is kept for the next run. The caller has taken
     * the task off the manager's lists.
     */
    public final void stop() {
        cancelled = true;
        MultiDownManager d = downloader;
        if (d != null) {
            d.stop();
        }
        setRunning(false);
    }

    /**
     * Stop the download and delete the part fetched so far. The caller has taken the task off the
     * manager's lists.
     */
    public final void cancel() {
        cancelled = true;
        MultiDownManager d = downloader;
        if (d != null) {
            d.stopAndDelete();
        }
        setRunning(false);
    }

    /**
     * Called when the manager is released: the download stops and can go on later.
     */
    @Override
    protected void doWork() {
        stop();
    }
}
