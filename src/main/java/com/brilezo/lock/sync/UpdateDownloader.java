/*
 * Singleton that downloads the update APK to external storage, persists progress and state through
 * DownloadStats, and drives a ProgressNotifier whose poller reads flushDownloadedSize and
 * getStoredSize. startDownload sets state 1 and queues the request; onProgress records bytes and
 * total; onTaskFinished sets state 2 on success, marks completion when the file reaches the stored
 * size, or else updates the notification and resets. release resets and drops the instance so
 * getInstance builds a new one.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.prefs.DownloadStats;

import java.io.File;

public final class UpdateDownloader implements TaskCallback,
		ProgressCallback {
	private File apkFile = null;
	private boolean downloading;
	private ProgressNotifier notifier = null;
	private long storedSize = 0;
	private boolean cancelled = false;
	public boolean busy = false;
	private boolean downloadComplete = false;
	private long downloadedBytes = 0;
	/**
	 * Counts consecutive failed finishes; the second one sets the stored state to 0.
	 */
	private int failCount = 0;
	private static UpdateDownloader instance;
	private long startTime;

	private MultiDownManager taskQueue;

	public static UpdateDownloader getInstance() {
		if (instance == null) {
			instance = new UpdateDownloader();
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			instance.reset();
			instance = null;
		}
	}

	private static File getApkFile() {      // 存储路径为sdcard/DockLock_Full/Down/QQupdate.apk
		File file;
		try {
			// Falls back to the same relative path under GlobalParam's storage path if the
			// directory helper throws.
			File dir = FlockerUtils.getOrCreateDir("/DockLock_Full/Down/");
			file = new File(dir, "QQupdate.apk");
		} catch (Exception e) {
			final String filePath = GlobalParam.getStoragePath()
					+ "/DockLock_Full/Down/QQupdate.apk";
			file = new File(filePath);
		}
		return file;
	}

	private void reset() {
		try {
			cancelled = false;
			if (notifier != null) {
				notifier.stop();
			}
			downloading = false;
			busy = false;
			notifier = null;
			if (taskQueue != null) {
				DownloadStats downStats = new DownloadStats(FLockerApp.appContext);
				taskQueue.stopAndDelete();
				// The queue is stopped first; a stored state of 2 survives the reset, and any
				// other becomes 0.
				if (downStats.getState() != 2)
					downStats.setState(0);
				downStats.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final long getStoredSize() {
		// The total is cached once non-zero; a stored 0 is read again on the next call.
		if (storedSize == 0) {
			DownloadStats downStats = new DownloadStats(FLockerApp.appContext);
			storedSize = downStats.getTotalSize();
			downStats.flush();
		}
		return storedSize;
	}

	@Override
	public final void onProgress(DownloadRequest req,long downloadedBytes, long total) {
		// Only the update APK request is tracked; the total is written to DownloadStats only when
		// it differs, and getStoredSize keeps any value it cached earlier.
		if (req.name.equals("QQupdate.apk")) {
			this.downloadedBytes = downloadedBytes;
			DownloadStats downStats = new DownloadStats(FLockerApp.appContext);
			if (downStats.getTotalSize() != total) {
				downStats.setTotalSize(total);
			}
			downStats.flush();
		}
	}

	@Override
	public void onTaskFinished(DownloadRequest request, boolean isSucceeded, boolean retryable) {
		if(AppFeatures.debugLog){
			FileLogger.info("http", "mRequest task end " + " ------ ResQuest == null " + (request == null) + ", result = " + isSucceeded + " , isUrlError ="
					+ retryable);
		}
		// Requests without the update APK name, or arriving after release, change nothing.
		if ((request != null) && request.name.equals("QQupdate.apk") && instance != null) {
			long totalSize = 0;
			DownloadStats downStats = null;
			if (FLockerApp.appContext != null) {
				downStats = new DownloadStats(FLockerApp.appContext);
				if (isSucceeded) {
					downStats.setState(2);     // 下载完成
					downStats.setDownloadedSize(0);
					failCount = 0;
				} else {
					// Example: a first failure leaves failCount at 1 and the state untouched; a
					// second sets failCount and state to 0; any success clears the count.
					failCount++;
					if (failCount >= 2) {
						failCount = 0;
						downStats.setState(0);
					}
				}
				totalSize = downStats.getTotalSize();
				downStats.flush();
			}
			downloading = false;
			// Completion needs storage, success and a file at least as long as the stored total;
			// with a null context downStats stays null and neither branch runs.
			if (FlockerUtils.isStorageAvailable() && isSucceeded
				&& apkFile.length() >= totalSize && downStats != null) {
				downloadComplete = true;
				apkFile = null;
			} else if (downStats != null) {
				apkFile = null;
				if (notifier != null) {
					// Storage loss is checked first, so its message wins even when the download
					// also failed.
					if(!FlockerUtils.isStorageAvailable()) {
						notifier.update(
								FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.download_auto_fail)+FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.auto_download_tips_lan_change),
								FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.auto_download_tips_3));
					} else if (!isSucceeded) {
							// 下载失败，更新通知消息
						notifier.update(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.download_auto_fail)+FlockerUtils.getStringSafe(FLockerApp.appContext,R.string.auto_download_tips_lan_change), 
									FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.auto_download_tips_1));
					} else if(apkFile != null && apkFile.length() < totalSize){
						notifier.update(FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.download_auto_fail)+FlockerUtils.getStringSafe(FLockerApp.appContext,R.string.auto_download_tips_lan_change), 
								FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.auto_download_tips_2));
					}
				}
				// reset stops the notifier and the queue; busy is cleared below in every matching
				// case.
				reset();
			}
			busy = false;
		}
	}

	public final long flushDownloadedSize() {
		// A zero count returns without touching storage; otherwise it is persisted on each call,
		// which the poller makes every 500 ms.
		if (downloadedBytes == 0) {
			return this.downloadedBytes;
		}
		try {
			DownloadStats downStats = new DownloadStats(FLockerApp.appContext);
			downStats.setDownloadedSize(downloadedBytes);
			downStats.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.downloadedBytes;
	}

	public final void startDownload() {
		downloadedBytes = 0;
		apkFile = getApkFile();
		if (apkFile != null) {
			final DownloadStats downStats = new DownloadStats(FLockerApp.appContext);
			// The state written here reaches storage only at the flush at the end, after the queue
			// has started.
			downStats.setState(1);
			DownloadRequest request = new DownloadRequest();
			request.key = downStats.getKey();
			request.filePath = apkFile.getAbsolutePath();
			request.maxTries = 2;
			request.name = "QQupdate.apk";
			request.listener = this;
			// A fresh queue is built on every start, and this object is both its progress and its
			// finish listener.
			taskQueue = new MultiDownManager();// 创建一个下载队列
			taskQueue.addTask(request, false);
			taskQueue.setListener(this); // 设置任务结果回调
			taskQueue.startDownloading(); // 开始下载

			downloading = true;
			busy = true;
			downloadComplete = false;
			startTime = System.currentTimeMillis();
			if (notifier == null) {
				notifier = new ProgressNotifier();
			}
			notifier.showProgress();
			downStats.flush();
		}
	}
}
