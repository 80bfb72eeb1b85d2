/*
 * Downloads a shared DIY scene in stages: a background fetch of the scene metadata, then the
 * scene's XML config, then any components the XML lists that are not yet installed, then the
 * resource zip, which is unzipped. handleState is the central dispatcher. SceneFetchTask,
 * onTaskFinished, MessageCallback and SceneDownloadListener each call it with the next stage, and
 * once cancelled is set it only records that stage. Progress, errors and completion go to the
 * status listener. Start, pause, cancel, errors and completion also write a download state and a
 * process state into the DIY save row whose code equals the plan name.
 */
package com.telmerex.flocker.settings.diydown;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.sync.SceneLoader;
import com.brilezo.lock.sync.TaskListener;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.diyshare.api.dtd.share.DiySceneData;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DiySceneDownloader implements TaskCallback, ProgressCallback {
    private String planName;
    private String sceneId;
    /**
     * Set by SceneFetchTask once the metadata passes its checks; later read for the URLs, the
     * resource size and the final table insert.
     */
    DiySceneData sceneData;
    private DiyDownloadListener statusListener;

    // ==========下载状态控制变量==============
    private byte state = 0;
    /**
     * Progress denominator: starts as the zip's resource size, and once the XML is parsed grows by
     * pendingCount * unitSize; while it is zero, zip progress is not reported.
     */
    long totalSize;
    /**
     * Progress numerator from finished components, grown by unitSize per component; zip bytes are
     * added on top of it when reporting.
     */
    long downloadedSize;
    /**
     * Progress weight of one pending component, chosen so all components together count about one
     * ninth of the zip size.
     */
    long unitSize;
    public MultiDownManager downloader; // 下载xml及zip文件
    /**
     * Set by cancel and cleared by start; while set, handleState records the new stage but starts
     * no work.
     */
    private boolean cancelled;
    /**
     * Background metadata fetch; start cancels one that is still running before launching a
     * replacement.
     */
    private SceneFetchTask fetchTask;
    /**
     * Number of components from the XML that still need downloading; once that many units have
     * completed, the zip stage starts.
     */
    int pendingCount = 0;
    /**
     * Every component id to download; missingResIds holds the subset that has no local config row
     * at all.
     */
    List<String> resIds = new ArrayList<String>();
    private List<String> missingResIds = new ArrayList<String>();

    /**
     * A single callback instance registered for every component id, so all component completions
     * update the same counters.
     */
    private com.brilezo.lock.diyscence1.DiyDownloadListener listener = new SceneDownloadListener(this);

    public DiySceneDownloader(String planName, String sceneId, DiyDownloadListener informant) {
        this.planName = planName;
        this.sceneId = sceneId;
        this.statusListener = informant;
    }

    /**
     * Launches a fresh metadata fetch and writes process state 2. The onStart inside updateDbState
     * fires only if scene data from an earlier run on this instance is already present.
     */
    public final void start() {
        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }
        fetchTask = new SceneFetchTask(this, planName, sceneId);
        fetchTask.execute();
        cancelled = false;

        updateDbState(1, 2);
    }

    /**
     * Runs cancel and then writes the row a second time, so process state ends at 0 instead of the
     * 5 that cancel writes.
     */
    public final void pause() {
        cancel();
        updateDbState(1, 0);
    }

    /**
     * Only two stages have in-flight work to stop: component downloads under state_xml_ok and the
     * zip under state_xml_ok_and_finished. In the other stages only the cancelled flag takes
     * effect, which keeps handleState from starting the next stage.
     */
    public final void cancel() {
        cancelled = true;
        switch (state) {
            case state_xml_ok:
                // 暂停所有下载
                if (pendingCount != 0 && (downloadedSize / (unitSize == 0 ? 1 : unitSize)) < pendingCount) {
                    if (resIds != null && resIds.size() != 0) {
                        // 取消下载
                        for (String resid : resIds) {
                            com.brilezo.lock.diyscence1.DiySceneDownloader.cancel(resid);
                        }
                    }
                }
                break;

            case state_xml_ok_and_finished:
                if (downloader != null) {
                    try {
                        downloader.cancelTask(sceneData.getResUrl());
                    } catch (Exception e) {
                        FileLogger.warn("FL.DiyDown", "cancelDown Diy Scene failed", e);
                        // If cancelling the zip throws, the method returns before the row is
                        // marked with process state 5.
                        return;
                    }
                }
                break;
            default:
                break;
        }
        updateDbState(1, 5);
    }

    /**
     * Updates both columns on the row matched by plan name. Resolver exceptions are only printed,
     * so callers continue the same way whether or not the write happened.
     */
    private void updateDbState(int downloadState, int processState) {
        Context context = FLockerApp.appContext;
        String planName = this.planName;
        try {
            ContentValues values = new ContentValues(2);
            values.put("state", Integer.valueOf(downloadState));
            values.put("process_state", Integer.valueOf(processState));
            String whereClause = "code=? ";
            String[] whereArgs = new String[] {
                planName
            };
            context.getContentResolver()
                    .update(SceneDiySaveColumns.contentUri, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a write of process state 2 with scene data present produces onStart, so a first
        // start does not notify here.
        if (processState == 2 && statusListener != null && sceneData != null)
            statusListener.onStart(this.planName);
    }

    void reportProgress(long downloadedSize, long totalSize) {
        if (statusListener != null) {
            // The multiplication comes before the division to keep integer precision; for example,
            // 549999 of 999999 gives 54. The result is capped at 99, so only onFinish signals
            // completion.
            int percent = (int) ((downloadedSize * 100) / totalSize);
            percent = percent > 99 ? 99 : percent; // 全部下载完毕前，最多99%
            statusListener.onProgress(planName, percent);
        }
    }

    void reportError(String msg) {
        if (statusListener != null)
            statusListener.onError(planName, msg);
        // The listener is notified first, and then the row gets download state 1 and process state
        // 5.
        updateDbState(1, 5);
    }

    @Override
    public final void onProgress(DownloadRequest progress, long size, long total) {
        // Only zip bytes move the percentage, offset by the component units already in
        // downloadedSize. Example: downloadedSize 99999 plus 450000 zip bytes against totalSize
        // 999999 gives 54 percent.
        if (progress.name.endsWith(".zip")) {
            if (totalSize != 0) {
                reportProgress(downloadedSize + size, totalSize);
            }
        }
    }

    @Override
    public final void onTaskFinished(DownloadRequest task, boolean successed, boolean urlError) {
        if (successed) {
            String fileName = task.filePath;
            try {
                if (!TextUtils.isEmpty(fileName)) {
                    // Requests are written to a path ending in .te; a finished path without .te is
                    // ignored.
                    if (fileName.lastIndexOf(".te") == -1)
                        return;
                    // Removing the last extension restores the final name, e.g. plan/x.xml.te
                    // becomes plan/x.xml.
                    String orifileName = fileName.substring(0, fileName.lastIndexOf("."));
                    File oldFile = new File(fileName);
                    File newfile = new File(orifileName);
                    // If the temporary file is missing, nothing further happens: no stage change
                    // and no error report.
                    if (oldFile.exists()) {
                        // 下载完成后，重命名
                        oldFile.renameTo(newfile);
                        if (task.name.endsWith(".xml")) {
                            List<String> fileNames = FlockerUtils.readDiyFileNames(new File(orifileName));
                            long remoteskinSize = sceneData.getResSize().intValue();
                            if (fileNames != null && fileNames.size() != 0) {
                                boolean pending = false;
                                for (String resId : fileNames) {
                                    pending = false;
                                    // A component counts as pending only if its id is non-empty,
                                    // maps to version code 0 and is neither "0" nor "1", and it
                                    // either has no config row or has a row whose state is not 1.
                                    if (!TextUtils.isEmpty(resId)
                                            && FlockerUtils.mapVersionCode(resId) == 0
                                            && !"0".equals(resId) && !"1".equals(resId)) {
                                        JsonDiyConfig config = DiyConfigDao.queryConfig(FLockerApp.appContext,
                                                resId);
                                        if (config == null || config.getState() != 1) {
                                            if (AppFeatures.debugLog)
                                                FileLogger.info("FL.DiyDown", " resid = " + resId + " 需要下载");
                                            pending = true;
                                            if (config == null) {
                                                missingResIds.add(resId);
                                            }
                                            resIds.add(resId);
                                        }
                                    }
                                    if (pending) {
                                        pendingCount++;
                                    }
                                }
                            }

                            if (pendingCount != 0) {
                                // Example: resource size 900000 with 3 pending components gives
                                // unitSize 900000 / 9 / 3 = 33333 and totalSize 900000 + 99999 =
                                // 999999. For small sizes the integer division can give unitSize
                                // 0, which SceneDownloadListener raises to 1.
                                unitSize = (remoteskinSize / 9 / pendingCount);
                                totalSize = remoteskinSize + pendingCount * unitSize;
                            } else {
                                totalSize = remoteskinSize;
                            }

                            // With no pending components the zip stage starts directly. Otherwise,
                            // if any ids lack a config row their data is fetched first; if not,
                            // the pending ids are queued at once.
                            handleState(pendingCount == 0 ? state_xml_ok_and_finished
                                    : missingResIds != null && missingResIds.size() != 0
                                    ? state_download_missing : state_xml_ok);

                        } else if (task.name.endsWith(".zip")) {
                            // 解压缩
                            FileUtils.unzip(newfile, GlobalParam.getStoragePath() + "/DockLock_Full/");

                            // The zip is deleted after it is extracted into DockLock_Full. The
                            // scene is then recorded, and the row gets download state 5 and
                            // process state 0 before onFinish.
                            if (newfile.exists())
                                newfile.delete();
                            ScapeDiyController.downDiyFinishInsertTable(sceneData);
                            updateDbState(5, 0);
                            if (statusListener != null)
                                statusListener.onFinish(planName, true);
                        }
                    } else
                        return;
                }
            } catch (Exception e) {
                // Any exception while renaming, parsing or unzipping becomes an error report that
                // includes the request URL.
                FileLogger.warn("FL.DiyDown", "failed to rename diy zip", e);
                reportError("处理下载文件失败 url = " + task.key);
                return;
            }
        } else {
            // The request name decides whether the failure is reported as the XML or the zip; the
            // report also carries the URL-error flag.
            boolean isxml = task.name.endsWith(".xml");
            reportError((isxml ? "xml下载失败 url = " : "zip下载失败 url = ") + task.key + " isUrlError =" + urlError);
        }
    }

    /**
     * Joins the missing ids with commas, e.g. [a, b] becomes "a,b", and asks the loader for their
     * data. MessageCallback then moves to state_xml_ok on success or reports an error.
     */
    private void downloadMissingRes() {
        if (missingResIds == null || missingResIds.size() == 0)
            return;
        String restStr = "";
        int count = 0;
        for (String resId : missingResIds) {
            if (count != 0) {
                restStr += ",";
            }
            restStr += resId;
            count++;
        }

        if (!TextUtils.isEmpty(restStr)) {
            TaskListener resListener = new MessageCallback(this); // 获取组件消息结果
            SceneLoader.fetchSceneData(FLockerApp.appContext, restStr, resListener);
        } else {
            handleState(state_xml_ok);
        }
    }

    /**
     * Stage codes stored in state; the initial 0 means no stage has been reached yet.
     */
    static final byte state_xml = 1;
    static final byte state_xml_ok = 2;
    static final byte state_xml_ok_and_finished = 3;
    static final byte state_download_missing = 4;

    /**
     * The stage is recorded before the cancelled check, so cancel knows what to stop even when a
     * transition arrives after cancellation.
     */
    void handleState(byte newState) {
        state = newState;
        if (cancelled) {
            return; // user cancelled current operation
        }
        String bufferedUrl;
        String fullUrl = null;
        String filePath = null;
        boolean xml;
        String fileName;
        switch (newState) {
            // The XML and zip stages share one request setup and differ only in URL, file name and
            // target folder.
            case state_xml:
            case state_xml_ok_and_finished:
                xml = newState == state_xml ? true : false;
                // A plan whose name starts with def stores its XML as defplan plus everything from
                // the first underscore, e.g. def_07 becomes defplan_07.xml. The zip always keeps
                // the plain plan name.
                boolean isdef = planName.startsWith("def");
                bufferedUrl = xml ? sceneData.getConfigUrl() : sceneData.getResUrl();
                if (isdef) {
                    String newfileSuffix = planName.substring(planName.indexOf("_"));
                    fileName = "defplan" + newfileSuffix;
                } else {
                    fileName = planName;
                }
                if (xml) {
                    fullUrl = fileName + ".xml";
                    filePath = GlobalParam.getStoragePath() + "/DockLock_Full/diy_plan/plan/"
                            + fullUrl;
                } else {
                    fullUrl = this.planName + ".zip";
                    filePath = GlobalParam.getStoragePath() + "/DockLock_Full/" + fullUrl;
                }
                String planName = this.planName;
                // An empty URL is only logged: the row is not updated and the listener gets no
                // error.
                if (TextUtils.isEmpty(bufferedUrl)) {
                    FileLogger.error("FL.DiyDown", "down url is empty");
                    return;
                }
                // One manager is created lazily and reused for both the XML request and the zip
                // request of this instance.
                if (downloader == null)
                    downloader = new MultiDownManager();
                DownloadRequest task = new DownloadRequest();
                task.key = bufferedUrl;
                task.name = fullUrl;
                // Bytes go to a .te temporary path, which onTaskFinished renames once the download
                // completes.
                task.filePath = filePath + ".te";
                task.maxTries = 2;
                task.listener = this;
                DownloadRequest downloadTask = task;
                downloader.addTask(downloadTask, false);
                downloader.setListener(this);
                downloader.startDownloading();

                // onStart fires each time an XML or zip request is started.
                if (statusListener != null)
                    statusListener.onStart(planName);
                break;
            case state_xml_ok:
                startResDownloads();
                break;

            case state_download_missing:
                downloadMissingRes();
                break;
        }

    }

    /**
     * Each pending id gets the shared callback and is then queued in the component downloader.
     */
    private void startResDownloads() {
        if (resIds != null && resIds.size() != 0) {
            for (String resId : resIds) {
                com.brilezo.lock.diyscence1.DiySceneDownloader.addListener(resId, listener);
                com.brilezo.lock.diyscence1.DiySceneDownloader.enqueue(resId);
            }
        }
    }

}
