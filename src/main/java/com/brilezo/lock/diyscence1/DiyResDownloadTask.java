/*
 * Downloads the widget resources for one DIY resource id on its own thread and records progress in
 * the stored JsonDiyConfig. run queues a single download (taskId 1) from the config's download
 * URL; onSuccess, when given a GetWidgetResourceResult, stores its URL list and queues one
 * download (taskId 2) per entry from downIdx onward, using the downloader created by run.
 * onTaskFinished turns each finished file into a zip, installs it as the widget file, repacks it
 * with the config as widget.ini, and may unpack it into the scene directory. Every end path calls
 * finish, which reports to the listener registered in DiySceneDownloader, saves the config,
 * removes the task from the running set and starts the next queued id.
 */
package com.brilezo.lock.diyscence1;

import android.os.StatFs;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.JpgZipParser;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.PieceRecord;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.locker.api.dtd.diy.GetWidgetResourceResult;
import com.telmerex.locker.api.dtd.diy.WidgetResourceData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

final class DiyResDownloadTask implements ResultCallback, TaskCallback, ProgressCallback, Runnable {

    String resId;

    MultiDownManager downloader;

    /**
     * Bytes of the download in progress, as last reported through onProgress.
     */
    long currentBytes;
    /**
     * Sum of the sizes of list entries already downloaded, either earlier (below downIdx) or by
     * tasks finished in this run.
     */
    long completedBytes;
    long totalBytes;

    public DiyResDownloadTask(String id) {
        this.resId = id;
    }

    /**
     * Clears the list-download state so the next download starts again at index 0 with no stored
     * URLs, sizes or versions.
     */
    private static void resetConfig(JsonDiyConfig diyConfig) {
        diyConfig.setDownIdx(0);
        diyConfig.setUrlgot(false);
        diyConfig.setUrlList(null);
        diyConfig.setUrlsize(null);
        diyConfig.setUrlVer(null);
    }

    /**
     * Order matters: the listener hears the result before it is removed, the config is saved, and
     * only then is the running slot freed and the next queued id started. A config is reset and
     * reported only on success; a null config skips saving.
     */
    private void finish(boolean result, JsonDiyConfig config) {
        DiyDownloadListener l = DiySceneDownloader.getListener(resId);
        if (l != null) {
            l.onFinished(result);
        }
        if (config != null) {
            if (result) {
                StatisticsReporter.reportDiyResDownload(resId);
                resetConfig(config);
            }

            DiyConfigDao.update(FLockerApp.appContext, config);
        }
        DiySceneDownloader.removeListener(resId);
        DiySceneDownloader.removeRunning(resId);
        DiySceneDownloader.startNext();
    }

    /**
     * Calls the listener's onCancelled, which the listener interface documents as the signal that
     * the download tasks have been queued and started.
     */
    private void notifyCancelled() {
        DiyDownloadListener l = DiySceneDownloader.getListener(resId);
        if (l != null) {
            l.onCancelled();
        }
    }

    /**
     * Compares each entry's canonical target path with the canonical destination, throwing on the
     * first entry that would land outside it; a name like "a/../b" still passes because it
     * resolves inside.
     */
    private static void checkZipEntries(File zipFile, File destDir) throws IOException {
        String basePath = destDir.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = new File(destDir, entry.getName()).getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(basePrefix)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Reports true when more than 5 * 1024 * 1024 = 5,242,880 bytes are free, and also when the
     * storage path cannot be checked.
     */
    private static boolean hasFreeSpace(){
        boolean hasFreeSpace = true;
        String bootfsPath = null;
        try {
            bootfsPath = GlobalParam.getStoragePath();
            final StatFs fs = new StatFs(bootfsPath);
            long blocks = fs.getAvailableBlocks();
            long blockSize = fs.getBlockSize();
            hasFreeSpace = blocks * blockSize > 5 * 1024 * 1024;
        } catch (Exception e) {
        }
        return hasFreeSpace;
    }

    /**
     * Stops and deletes the downloader's work and drops it, so later calls do nothing.
     */
    final void stopDownload() {
        if (downloader != null) {
            downloader.stopAndDelete();
            downloader = null;
        }
    }


    @Override
    public final void onProgress(DownloadRequest task, long total, long size) {
        // The second argument is stored as the bytes of the current task, and the listener
        // receives the running total: with 100 bytes completed and 50 current out of 600 it
        // reports 150 of 600.
        currentBytes = total;
        DiyDownloadListener l = DiySceneDownloader.getListener(resId);
        if (l != null) {
            l.onProgress(currentBytes + completedBytes, totalBytes);
        }
    }

    @Override
    public final void onTaskFinished(DownloadRequest task, boolean result, boolean isCanceled) {
        boolean finished = false;
        File zipFile = null;
        try {
            if(AppFeatures.debugLog){
                FileLogger.debug(DiySceneDownloader.logTag, "Down diy res end result:" + result);
            }
            JsonDiyConfig diyConfig = DiyConfigDao.queryConfig(FLockerApp.appContext, resId);
            if (result) {
                // The finished task's bytes move from current to completed before the config sizes
                // are written.
                completedBytes += currentBytes;
                currentBytes = 0;
                if (!diyConfig.isDatagot()) {
                    diyConfig.setDatagot(true);
                }
                diyConfig.setDownedsize(completedBytes);
                diyConfig.setDownsize(totalBytes);
                diyConfig.setDowningsize(currentBytes);
                diyConfig.setUpdatetime(System.currentTimeMillis());
                diyConfig.setState(1);
                // A list task records the version of the entry it just downloaded, read before
                // downIdx is advanced; a single task records the config's sVer.
                diyConfig.setcVer(task.taskId == 2 ? diyConfig.getUrlVer()[diyConfig.getDownIdx()] : diyConfig.getsVer());

                if (2 == task.taskId) {
                    diyConfig.setDownIdx(diyConfig.getDownIdx() + 1);
                }
                // The downloaded file is converted into a zip, which is then copied over the
                // widget file after any old one is deleted.
                zipFile = JpgZipParser.jpgToZip(new File(task.filePath), "zip");
                String fileName = zipFile.getName();
                if (AppFeatures.debugLog) {
                    FileLogger.debug(DiySceneDownloader.logTag, "Down diy res fileName:" + fileName);
                }
                File widget = SceneResources.getWidgetFile(resId);
                if (widget.exists()) {
                    widget.delete();
                }
                FileUtils.copyRecursively(zipFile, widget);
                SceneResources.deleteWidget(resId);
                if (2 == task.taskId) {
                    // Only when downIdx reaches the list length is the whole list done; until then
                    // the config is saved so a later run can resume from the next index.
                    if (diyConfig.getDownIdx() == diyConfig.getUrlList().length) {
                        if (AppFeatures.debugLog) {
                            FileLogger.debug(DiySceneDownloader.logTag, "Down diy res list finish");
                        }
                        // finish resets the list state in diyConfig, so the JSON written into
                        // widget.ini below no longer holds the URL list.
                        finish(true, diyConfig);
                        finished = true;
                        stopDownload();
                    } else {
                        DiyConfigDao.update(FLockerApp.appContext, diyConfig);
                    }
                } else {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(DiySceneDownloader.logTag, "Down diy single res finish");
                    }
                    finish(true, diyConfig);
                    finished = true;
                    stopDownload();
                }

                // repack the widget zip together with its config as widget.ini
                File tempZip = new File(SceneResources.getWidgetPath(), "new" + resId + ".zip");
                ZipOutputStream out = null;
                ByteArrayInputStream is = null;
                boolean zipWritten = false;
                try {
                    out = new ZipOutputStream(new FileOutputStream(tempZip));
                    Gson gson = new Gson();
                    String json = gson.toJson(diyConfig);
                    byte[] buffer = json.getBytes();
                    is = new ByteArrayInputStream(buffer);
                    final String WIDGET_CONFIG = "widget.ini";
                    FileUtils.appendZipEntries(out, zipFile);
                    FileUtils.addStreamEntry(out, is, WIDGET_CONFIG);
                    zipWritten = true;
                } catch (Exception e) {
                    FileLogger.warn(DiySceneDownloader.logTag, "zipWidget failed", e);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }

                // The widget file is replaced only when the repacked zip was written; a partial one
                // is removed.
                if (zipWritten && tempZip.exists() && widget.exists()) {
                    FileUtils.deleteQuietly(widget);
                    tempZip.renameTo(SceneResources.getWidgetFile(resId));
                } else if (!zipWritten) {
                    FileUtils.deleteQuietly(tempZip);
                }

                if (AppFeatures.enabledByDefault) {
                    File sceneDir = SceneResources.getSceneFile(resId);
                    if (!sceneDir.exists()) {
                        sceneDir.mkdirs();
                    }
                    // The entries are checked before extraction, so a bad entry throws before
                    // anything is unpacked and is handled by the catch below.
                    checkZipEntries(zipFile, sceneDir);
                    FileUtils.unzip(zipFile, sceneDir.getPath());

                    Gson gson = new Gson();
                    String json = gson.toJson(diyConfig);
                    String configName = resId + "_Config.ini";
                    String configDir = SceneResources.getPlanConfigPath();
                    File f = new File(configDir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    // The config JSON is also written as "<resId>_Config.ini" under the plan
                    // config path, creating that directory first.
                    FileUtils.writeUtfToFile(configName, configDir, json);
                }


                if (zipFile.exists()) {
                    zipFile.delete();
                }

                // Temporary download data is removed only after the zip has been installed and
                // unpacked.
                PieceRecord.deleteTempFile(task);

                // Low space is reported after the install, as a toast, without undoing it.
                if (!hasFreeSpace()) {
                	DialogHelper.showToastResource(FLockerApp.appContext,
                			R.string.toast_sdcard_unavaliable);
                }
            } else {
                // A cancelled list task resets the version and list state; a cancelled single task
                // does the same but also marks its data as fetched. In both cases finish then
                // saves the config again.
                if (isCanceled) {
                    if (2 == task.taskId) {
                        diyConfig.setcVer(0);
                        resetConfig(diyConfig);
                    } else {
                        diyConfig.setcVer(0);
                        resetConfig(diyConfig);
                        diyConfig.setDatagot(true);
                    }
                    DiyConfigDao.update(FLockerApp.appContext, diyConfig);
                }
                finish(false, diyConfig);
                finished = true;
                stopDownload();
            }
            diyConfig.onDestroy();
        } catch (Exception e) {
            FileLogger.warn(DiySceneDownloader.logTag, "onDownTaskEnd error:" + resId, e);
            if (!finished) {
                finish(false, null);
            } else if (result) {
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
                PieceRecord.deleteTempFile(task);
            }
            stopDownload();
        }
    }

    @Override
    public final void onException(Exception e) {
        FileLogger.warn(DiySceneDownloader.logTag, "DiySceneEleDown receiveException:" + resId, e);
        // Any reported exception ends the task as failed without saving the config.
        finish(false, null);
        stopDownload();
    }

    @Override
    public final void onSuccess(Object result) {
        if (result != null && result instanceof GetWidgetResourceResult) {
            GetWidgetResourceResult resourceResult = (GetWidgetResourceResult) result;
            List<WidgetResourceData> resList = resourceResult.getResList();
            JsonDiyConfig config = DiyConfigDao.queryConfig(FLockerApp.appContext, resId);
            if (config == null) {
                finish(false, null);
                return;
            }
            config.setUrlgot(true);
            // A missing or empty list, a missing config or a downIdx at or past the list end all
            // end the task as failed.
            int size = resList == null ? 0 : resList.size();
            if (size > 0) {
                String[] urlList = new String[size];
                long[] sizeArr = new long[size];
                int[] version = new int[size];
                for (int i = 0; i < size; i++) {
                    WidgetResourceData data = resList.get(i);
                    urlList[i] = data.getWidgetRes();
                    sizeArr[i] = data.getResSize();
                    version[i] = data.getResVersion();
                }
                config.setUrlList(urlList);
                config.setUrlsize(sizeArr);
                config.setUrlVer(version);
                int index = config.getDownIdx();
                urlList = config.getUrlList();
                sizeArr = config.getUrlsize();
                currentBytes = 0;
                completedBytes = 0;
                totalBytes = 0;
                if (index < urlList.length) {
                    // Every entry counts toward totalBytes, entries below downIdx count as
                    // completed, and only the rest are queued: sizes 100, 200 and 300 with downIdx
                    // 1 give total 600, completed 100 and two tasks.
                    for (int i = 0; i < urlList.length; i++) {
                        totalBytes += sizeArr[i];
                        if (i < index) {
                            completedBytes += sizeArr[i];
                        } else {
                            DownloadRequest task = new DownloadRequest();
                            task.key = urlList[i];
                            String url = task.key;
                            // The file name is the URL text after the last "/", or the whole URL
                            // when it has none, and is stored in a per-resource "Temp/" directory.
                            int pos = url.lastIndexOf("/");
                            if (pos >= 0) {
                                url = url.substring(pos + 1);
                            }
                            // cache path
                            final String sceneFileName = "/DockLock_Full/Scene1/" + resId;
                            File cachedir = FlockerUtils.getOrCreateDir(sceneFileName + "Temp/");
                            File cache = new File(cachedir, url);
                            task.filePath = cache.getAbsolutePath();
                            task.maxTries = 2;
                            task.taskId = 2;
                            task.name = url;
                            task.listener = this;
                            downloader.setKeepRunning(true);
                            downloader.addTask(task, false, false);
                        }
                    }
                    config.setDownedsize(completedBytes);
                    config.setDownsize(totalBytes);
                    config.setDowningsize(currentBytes);
                    DiyConfigDao.update(FLockerApp.appContext, config);
                    downloader.setListener(this);
                    downloader.startDownloading();
                    // Progress sizes are saved and the listener is told the tasks are queued only
                    // after every task has been added.
                    notifyCancelled();
                } else {
                    finish(false, null);
                }
            } else {
                finish(false, null);
            }
        } else {
            finish(false, null);
        }
    }

    @Override
    public final void onFailure(Object result) {
        FileLogger.warn(DiySceneDownloader.logTag, "DiySceneEleDown receiveFailResult:" + resId + ",json " + result);
        finish(false, null);
        stopDownload();
    }

    @Override
    public final void run() {
        JsonDiyConfig config = null;
        try {
            config = DiyConfigDao.queryConfig(FLockerApp.appContext, resId);
            if (config == null) {
                finish(false, config);
            } else {
                downloader = new MultiDownManager();
                // A config with no download URL is marked as having its data fetched.
                if (!config.isDatagot()) {
                    boolean isNull = TextUtils.isEmpty(config.getDownUrl());
                    if (isNull) {
                        config.setDatagot(true);
                    }
                }
                currentBytes = 0;
                completedBytes = 0;
                // The single download uses the config's ressize as its total and starts with
                // nothing completed.
                totalBytes = config.getRessize();
                config.setDownsize(totalBytes);
                config.setDownedsize(completedBytes);
                config.setDowningsize(currentBytes);
                DiyConfigDao.update(FLockerApp.appContext, config);
                DownloadRequest task = new DownloadRequest();
                task.key = config.getDownUrl();
                // The single resource downloads to "<resId>.zip.temp" in the widget directory.
                File file = new File(SceneResources.getWidgetDir(), resId + ".zip.temp");
                task.filePath = file.getAbsolutePath();
                task.maxTries = 2;
                task.name = file.getName();
                task.listener = this;
                task.taskId = 1;
                downloader.setKeepRunning(true);
                downloader.addTask(task, false, false);
                downloader.setListener(this);
                downloader.startDownloading();
                notifyCancelled();
            }
        } catch (Exception e) {
            // Exceptions here are logged and end the task as failed.
            FileLogger.error(DiySceneDownloader.logTag, "DiySceneEleDown Exception: mConfigJson is null: " + (config == null), e);
            finish(false, null);
            stopDownload();
        }
    }

}
