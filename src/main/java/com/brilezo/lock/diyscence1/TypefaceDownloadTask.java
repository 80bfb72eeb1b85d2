/*
 * Downloads one font for DiyTypefaceLoader. run builds a DownloadRequest from the font name and
 * starts a MultiDownManager, with this object as both task and progress listener. onTaskFinished
 * reports an existing file to the loader's listener and deletes temporary piece data. Every
 * outcome ends in cleanup, which frees this task's slot and starts the next queued download.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.PieceRecord;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.File;

final class TypefaceDownloadTask implements TaskCallback,ProgressCallback,Runnable {
	TypefaceDownloadTask(String fontName) {
		this.fontName = fontName;
	}

	String fontName;
	MultiDownManager downloader;

	/**
	 * Must run once per task, or the loader's two-slot cap stays taken. It drops the entry, frees
	 * the active slot, then tries to start the next name.
	 */
	private void cleanup() {
		DiyTypefaceLoader.getEntry(this.fontName);
		DiyTypefaceLoader.removeEntry(fontName);
		DiyTypefaceLoader.finishTask(fontName);
		DiyTypefaceLoader.startNextTask();
	}

	private void stopDownloader() {
		if (downloader != null) {
			downloader.stopAndDelete();
			downloader = null;
		}
	}

	@Override
	public final void onProgress(DownloadRequest task, long bytesDownloaded,
			long totalSize) {
		DiyTypefaceLoader.getEntry(this.fontName);
		if (AppFeatures.debugLog) {
			FileLogger.debug("msg", "onReceiveByte count:" + bytesDownloaded
					+ ", length:" + totalSize);
		}
	}

	@Override
	public final void onTaskFinished(DownloadRequest task, boolean success,
			boolean lastTask) {
		try {
			if (AppFeatures.debugLog) {
				FileLogger.debug("msg", "onDownTaskEnd result:" + success
						+ ", ttf:" + task.name);
			}
			if (success) {
				File typefaceFile = new File(task.filePath);
				typefaceFile.getAbsolutePath();
				String fileName = typefaceFile.getName();
				// Reported success without a file on disk: temporary data is removed and the
				// downloader is stopped and deleted, with no listener call.
				if (!typefaceFile.exists()) {
					if (AppFeatures.debugLog) {
						FileLogger.debug("http", "Down diy res fileName unexist:"
								+ fileName);
					}
					PieceRecord.deleteTempFile(task);
					this.stopDownloader();
					this.cleanup();
					return;
				}
				if (DiyTypefaceLoader.listener != null) {
					DiyTypefaceLoader.listener.onFileDownloaded(fileName, task.key);
				}										
				PieceRecord.deleteTempFile(task);
				this.cleanup();
			} else {						
				// A failed download only frees the slot; the listener is not notified.
				this.cleanup();
			}
		} catch (Exception ex) {
			// An exception after the download still frees the slot and stops the downloader.
			FileLogger.error(ex);
			this.cleanup();
			this.stopDownloader();
			ex.printStackTrace();
		}
	}

	public final void run() {		
		try {
			downloader = new MultiDownManager();
			DownloadRequest entry = new DownloadRequest();
			entry.key = this.fontName;
			String fileName = entry.key;
			// Keeps the last path segment as the file name, so "fonts/a/b.ttf" is saved as
			// "b.ttf"; a name without a slash is used whole.
			int idx = fileName.lastIndexOf("/");
			if (idx >= 0) {
				fileName = fileName.substring(idx+1);
			}
			File path = FlockerUtils.getOrCreateDir("/DockLock_Full/FontImage/");
			String filePath = new File(path, fileName).getAbsolutePath();
			entry.filePath = filePath;
			short state = 2;
			entry.name = fileName;
			int taskId = 1;
			// Allows two attempts for this download.
			entry.maxTries = state;
			entry.listener = this;
			entry.taskId = taskId;
			downloader.setKeepRunning(true);
			downloader.addTask(entry, false, false);
			downloader.setListener(this);
			downloader.startDownloading();
			DiyTypefaceLoader.getEntry(this.fontName);
		} catch (Exception e) {
			FileLogger.error(e);
			this.stopDownloader();
			this.cleanup();
			e.printStackTrace();
		}
	}

}
