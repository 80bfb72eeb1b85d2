/*
 * Handles the end of each icon download started by DiySceneIconLoader. On success it sets the
 * stored config's icon state to 1, renames the downloaded .tmp file to the same name ending in
 * pic, saves that name on the config and deletes leftover temp data. Success or not, it passes the
 * icon name, or null, to the callback registered for the id. It then removes the callback and the
 * running entry and calls processQueue so the next pending icon starts.
 */
package com.brilezo.lock.diyscence1;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.lib.locker.object.json.JsonDiyConfig;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.PieceRecord;
import com.brilezo.lock.download.TaskCallback;

import java.io.File;

/**
 * Shared completion listener for every icon download. task.name holds the resource id, not the icon
 * url.
 */
final class DiySceneIconDownListener implements TaskCallback {
	@Override
	public final void onTaskFinished(DownloadRequest task, boolean result, boolean notify) {
		try {
			if(AppFeatures.debugLog) FileLogger.debug("msg","onDownTaskEnd result:" + result + ",resid:" + task.name);
			String iconName = null;
			if (result) {
				JsonDiyConfig jsonInfo = DiyConfigDao.queryConfig(FLockerApp.appContext, task.name);
				if (jsonInfo != null) {
					jsonInfo.setIconstate(1);
					File filePath = new File(task.filePath);
					if(AppFeatures.debugLog) FileLogger.debug("msg","onDownTaskEnd file path:" + task.filePath);
					if(AppFeatures.debugLog) FileLogger.debug("msg","onDownTaskEnd getIconUrl:" + jsonInfo.getIconUrl());
					if (filePath.exists()) {
						String curProductFileName = task.filePath;
						// Replaces the last three characters, so a path ending foo.tmp becomes
						// foo.pic, matching how the loader names each target.
						curProductFileName = curProductFileName.substring(0, curProductFileName.length()-3) + "pic";
						File picupdateUrl = new File(curProductFileName);
						filePath.renameTo(picupdateUrl);
						iconName = picupdateUrl.getName();
						jsonInfo.setIconName(iconName);
						if(AppFeatures.debugLog) FileLogger.debug("msg","onDownTaskEnd file name:" + iconName );
						DiyConfigDao.update(FLockerApp.appContext, jsonInfo);
					} else {
						if(AppFeatures.debugLog) FileLogger.debug("msg","onDownTaskEnd file unexists.");
					}
					jsonInfo.onDestroy();
				}
				// 如果有临时文件则删除
				File temp = new File(task.filePath);
				temp.delete();
				PieceRecord.deleteTempFile(task);
			}
			DiySceneIconCallback cb = DiySceneIconLoader.callbacks.get(task.name);
			if (cb != null) {
				cb.onIconReady(iconName);
			} else {
				if(AppFeatures.debugLog) FileLogger.debug("msg","downEnd callback is null resid:" + task.name);
			}
			// Removed after the callback and before processQueue, so the finished id no longer
			// counts toward the two-task cap.
			DiySceneIconLoader.removeCallback(task.name);
			DiySceneIconLoader.removeRunningTask(task.name);
			// 一个任务完成后开始处理等待队列的内容
			DiySceneIconLoader.processQueue();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
