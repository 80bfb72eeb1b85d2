/*
 * Downloads APK files for listed apps in the background and installs finished ones. A download is
 * only started while activeCount is below two. handleAction maps an action code to start, stop,
 * stop-and-delete or install, and updates the app's status. Each app gets one MultiDownManager in
 * the static downloadTasks map, keyed by its app id plus 10000, and a DownloadTaskState tag that
 * carries its ids to the progress and finish callbacks. Those callbacks broadcast state changes,
 * drop finished tasks, recount active ones and start the next queued manager; the service stops
 * itself when a finish leaves the map empty.
 */
package com.telmerex.flocker.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.PackageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DownLoadApkService extends Service implements TaskCallback, ProgressCallback {

    /**
     * Checked against activeCount before any manager is started, both in startDownload and in
     * startNextDownload.
     */
    private static final int _MAX_ACTIVE_DOWNLOAD_COUNT = 2;

    /**
     * Cached count of running managers: recountActiveDownloads rebuilds it after starts and
     * removals, while startNextDownload increments it directly.
     */
    private int activeCount = 0;
    /**
     * Static, so queued tasks outlive a single service instance. It is created in onCreate only
     * when null, so handleAction must not run before onCreate. Keys are String.valueOf(appId +
     * 10000); app id 37, for example, maps to "10037".
     */
    public static Map<String, MultiDownManager> downloadTasks;

    /**
     * Starts at most one inactive manager, whichever comes first in the HashMap's key order. Does
     * nothing when the map is empty or the cap is reached.
     */
    private void startNextDownload() {
        if (downloadTasks.size() > 0) {
            if (activeCount < _MAX_ACTIVE_DOWNLOAD_COUNT) {
                Set<String> keys = downloadTasks.keySet();
                for (String key : keys) {
                    MultiDownManager tmpMgr = downloadTasks.get(key);
                    if (!tmpMgr.isActive()) {
                        tmpMgr.startDownloading();
                        activeCount++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Apps without a URL or name are ignored. An existing manager for the app is reused, so a
     * retry or repeat request does not create a second download for the same file.
     */
    private void startDownload(AppInfo app, int pos) {
        if (TextUtils.isEmpty(app.getAppUrl()) || TextUtils.isEmpty(app.getAppName()))
            return;
        MultiDownManager multiDown = downloadTasks.get(String.valueOf(app.getAppId() + 10000));
        if (multiDown == null) {
            multiDown = new MultiDownManager();
            // The state fields are used as carriers: progress holds the key number (appId +
            // 10000), status first holds the sort key and later the percentage, and errorCode
            // holds the list position that broadcasts report back.
            DownloadTaskState progressTask = new DownloadTaskState(this);
            progressTask.finished = false;
            progressTask.progress = app.getAppId() + 10000;
            progressTask.status = app.getSortKey();
            progressTask.errorCode = pos;

            DownloadRequest task = new DownloadRequest();
            task.tag = progressTask;
            task.key = app.getAppUrl();
            String appName = app.getAppName() + ".apk";
            // The file name is the app name plus ".apk" in the download folder, the same path
            // action 4 looks for when installing.
            File path = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
            task.filePath = new File(path, appName).getAbsolutePath();
            task.maxTries = 2;
            task.name = app.getAppUrl();
            task.listener = this;
            multiDown.addTask(task, false);
            multiDown.setListener(this);
            downloadTasks.put(String.valueOf(app.getAppId() + 10000), multiDown);
        }
        // At the cap the manager stays in the map but stopped, so it remains queued for
        // startNextDownload. After a start, activeCount is recounted from the managers rather than
        // incremented.
        if (activeCount < _MAX_ACTIVE_DOWNLOAD_COUNT) {// 启动下载
            multiDown.startDownloading();
            recountActiveDownloads();
        } else {// 停止下载
            multiDown.stop();
        }
    }

    /**
     * Removes the app's manager whether or not it was running, then recounts and fills the freed
     * slot. An app with no manager is a no-op.
     */
    private void stopDownload(AppInfo app, boolean isDelete) {
        String key = String.valueOf(app.getAppId() + 10000);
        MultiDownManager multiDown = downloadTasks.get(key);
        if (null != multiDown) {
            // download not complete
            if (isDelete) {
                multiDown.stopAndDelete();
            } else {
                multiDown.stop();
            }
            downloadTasks.remove(key);
            // update active count
            recountActiveDownloads();
            // start next
            startNextDownload();
        }
    }

    private void recountActiveDownloads() {
        if (downloadTasks.size() > 0) {
            int count = 0;
            Set<String> keys = downloadTasks.keySet();
            for (String key : keys) {
                MultiDownManager multiDown = downloadTasks.get(key);
                if (multiDown.isActive()) {
                    count++;
                }
            }
            activeCount = count;
        } else {
            activeCount = 0;
        }

    }

    /**
     * 处理下载
     *
     * @param action 0重试下载，1下载,2停止下载,3停止并删除,4安装
     */
    public final void handleAction(Context context, AppInfo app, int action, int pos) {
        // Actions 0 and 1 behave the same. Status becomes 2 after a start, 4 after a plain stop,
        // and 0 after a stop with delete or when the file to install is missing. Any other action
        // value changes nothing.
        switch (action) {
            case 0: {
                startDownload(app, pos);
                app.setAppStatus(2);
                break;
            }
            case 1: {
                startDownload(app, pos);
                app.setAppStatus(2);
                break;
            }
            case 2: {
                stopDownload(app, false);
                app.setAppStatus(4);
                break;
            }
            case 3: {
                stopDownload(app, true);
                app.setAppStatus(0);
                break;
            }
            case 4: {
                // Installs only if storage is available and the expected APK file exists;
                // otherwise a toast is shown.
                if (FlockerUtils.isStorageAvailable()) {
                    File path = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
                    File dst = new File(path, app.getAppName() + ".apk");
                    if (dst.exists()) {
                        PackageUtils.installApk(context, dst);
                    }else {
                        DialogHelper.showToastResource(this, R.string.check_message_folder);
                        app.setAppStatus(0);
                    }
                } else {
                    DialogHelper.showToastResource(this, R.string.sdcard_unavailable);
                }
                break;
            }
        }
    }

    @Override
    public final void onProgress(DownloadRequest task, long done, long total) {
        // Callbacks for requests without a state tag are ignored.
        DownloadTaskState p = (DownloadTaskState) task.tag;
        if (null == p)
            return;
        MultiDownManager downLoader = downloadTasks.get(String.valueOf(p.progress));
        // Drops late callbacks for managers that have been removed or stopped, so no progress is
        // broadcast for them.
        if (downLoader == null || !downLoader.isActive())
            return;
        // The 100L multiplier makes the product a long, so large byte counts don't overflow int; a
        // total of 0 gives 0. For example, done 512 and total 2048 give 25.
        int percentage = (total == 0 ? 0 : (int) (100L * done / total));
        p.status = percentage;
        // Progress is broadcast at most once per second per task. The app id is restored by
        // subtracting 10000 from the key number.
        if (!p.finished && (System.currentTimeMillis() - p.lastUpdateTime > 1000)) {
            sendBroadcast(new Intent("telmerex.broadcast.action_app.state.change").putExtra("state", 2).
                    putExtra("position", p.errorCode).putExtra("appId", p.progress - 10000).putExtra("progress", p.status));
            p.lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Broadcasts state 3 on success and 5 otherwise, reports the download, then removes the
     * manager. It either fills the freed slot or, when no tasks remain, stops the service.
     */
    @Override
    public final void onTaskFinished(DownloadRequest task, boolean result, boolean failAndStop) {
        // finished or error(stop)
        DownloadTaskState p = (DownloadTaskState) task.tag;
        if (null == p)
            return;
        Intent intent = new Intent("telmerex.broadcast.action_app.state.change").putExtra("position", p.errorCode).putExtra("appId", p.progress - 10000);
        if (result) {
            intent.putExtra("state", 3);
        } else {
            intent.putExtra("state", 5);
        }
        sendBroadcast(intent);
        StatisticsReporter.reportApkDownload(p.progress - 10000);
        downloadTasks.remove(String.valueOf(p.progress));
        if (downloadTasks.size() > 0) {
            // recount active task number
            recountActiveDownloads();
            // start next task
            startNextDownload();
        } else {
            stopSelf();
        }
    }

    private DownloadServiceBinder serviceBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is built here, so onBind returns it only after creation.
        serviceBinder = new DownloadServiceBinder(this);
        // An existing static map is kept, so tasks queued by an earlier instance are still
        // tracked.
        if (downloadTasks == null) {
            downloadTasks = new HashMap<String, MultiDownManager>();
        }
    }

}
