/*
 * Default ShareCallback for uploaders created by SceneDownloadManager: each event goes first to
 * the manager's optional listener, then to the manager's static notification and task maps.
 * Progress redraws the registered progress notification in place. An error or a finish cancels
 * that notification, posts a result under the same id and unregisters the scene's task. On finish
 * the callback also writes the returned share data into the scene's plan file and database row
 * and, when the share code has changed, updates saved rows that still carry the old code.
 */
package com.telmerex.flocker.settings.diydown;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brilezo.lock.bean.NotificationBean;
import com.brilezo.lock.object.callback.ShareCallback;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.provider.SceneDiySaveColumns;
import com.telmerex.flocker.settings.NotificationActionActivity;
import com.telmerex.flocker.settings.function.NotificationHelper;

/**
 * 场景分享完成后的UI响应
 */
final class ShareUploadCallback implements ShareCallback {

	@Override
	public void onUploadProgress(String sceneCode, int progress) {
		if (SceneDownloadManager.listener != null) {
			SceneDownloadManager.listener.onUploadProgress(sceneCode, progress);
		}
		if (SceneDownloadManager.notifications != null) {
			if (SceneDownloadManager.notifications.containsKey(sceneCode)) {
				NotificationBean oldNotification = SceneDownloadManager.notifications.get(sceneCode);
				// Progress is drawn against a maximum of 100, so 42 shows "42%" and a bar 42 of
				// 100 full.
				oldNotification.contentView.setTextViewText(R.id.RatePercent, progress + "%");
				oldNotification.contentView.setProgressBar(R.id.RateProgress, 100, progress, false);
				// Posting again with the same id updates the shown notification instead of adding
				// a new one.
				SceneDownloadManager.notificationManager.notify(oldNotification.notificationId, oldNotification);
			}
		}
	}

	/**
	 * The uploader's error message becomes the text of the failure notification.
	 */
	@Override
	public void onUploadError(String sceneCode, String sceneName, String message) {
		if (SceneDownloadManager.listener != null) {
			SceneDownloadManager.listener.onUploadError(sceneCode, sceneName, message);
		}
		if (SceneDownloadManager.notifications != null) {
			if (SceneDownloadManager.notifications.containsKey(sceneCode)) {
				NotificationBean oldNotification = SceneDownloadManager.notifications.get(sceneCode);
				int notificationId = oldNotification.notificationId;
				SceneDownloadManager.notificationManager.cancel(oldNotification.notificationId);
				SceneDownloadManager.notifications.remove(sceneCode);
				NotificationHelper.showNotification(FLockerApp.appContext, sceneName
						+ FLockerApp.appContext.getString(R.string.cannot_upload), message, sceneName, null,
						notificationId);
			}
		}
		// Unregistering the task lets startDownload accept a new scene.
		if (SceneDownloadManager.tasks.containsKey(sceneCode)) {
			SceneDownloadManager.tasks.remove(sceneCode);
		}
	}

	@Override
	public void onUploadFinish(String sceneCode, String uid, String userName, String sceneName, String sceneIntro,
			String shareCode, String shareHtml, String shareUrl) {

		// 更新上传信息
		String planPath = DiySceneDao.getPlanPathByCode(FLockerApp.appContext, sceneCode);
		// This stays empty when the plan file cannot be read, and the success notification then
		// carries an empty thumbnail path.
		String shareThumb = "";
		DiyRmsBean rmsBean = ScapeDiyController.readExternalDiyPlan(planPath);
		if (rmsBean != null) {
			// The old code is read before the setters below overwrite it, so it can be compared
			// with the new one.
			String oldShareCode = rmsBean.getShareCode();
			shareThumb = rmsBean.getThumbPath();
			rmsBean.setUploadUserId(uid);
			rmsBean.setShareCode(shareCode);
			rmsBean.setShareHtml(shareHtml);
			rmsBean.setOldUploadCode(shareUrl);
			rmsBean.setTime(System.currentTimeMillis());
			// The plan file and the database row both get the new share data, which keeps the two
			// in step.
			ScapeDiyController.writeDiyPlanToExternal(rmsBean);
			DiySceneDao.updateSceneByCode(FLockerApp.appContext, rmsBean);
			// Runs only when an earlier, different share code existed; an empty old code or a new
			// upload with the same code skips it.
			if (!TextUtils.isEmpty(oldShareCode) && !oldShareCode.equals(shareCode)) {
				Context context = FLockerApp.appContext;
				try {
					ContentValues values = new ContentValues(2);
					values.put("state", 1);
					values.put("process_state", 0);
					// Every saved row still holding the old share code gets state 1 and
					// process_state 0. A failure here is printed and ignored, so the rest of the
					// finish handling still runs.
					context.getContentResolver().update(SceneDiySaveColumns.contentUri, values, "share_code=? ",
							new String[] { oldShareCode });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			StatisticsReporter.reportSceneDownloaded(shareCode);
		}

		if (SceneDownloadManager.listener != null) {
			SceneDownloadManager.listener.onUploadFinish(sceneCode, uid, userName, sceneName, sceneIntro, shareCode,
					shareHtml, shareUrl);
		}
		// The task is unregistered before the notification swap, so startDownload can take a new
		// scene.
		if (SceneDownloadManager.tasks.containsKey(sceneCode)) {
			SceneDownloadManager.tasks.remove(sceneCode);
		}
		if (SceneDownloadManager.notifications != null) {
			if (SceneDownloadManager.notifications.containsKey(sceneCode)) {
				NotificationBean oldNotification = SceneDownloadManager.notifications.get(sceneCode);
				int notificationId = oldNotification.notificationId;
				SceneDownloadManager.notificationManager.cancel(oldNotification.notificationId);
				SceneDownloadManager.notifications.remove(sceneCode);
				// Action 2 and the share details, including the thumbnail path read above, go with
				// the success notification to NotificationActionActivity.
				Intent intent = new Intent(FLockerApp.appContext, NotificationActionActivity.class);
				intent.putExtra("action", 2);
				intent.putExtra("sceneCode", sceneCode);
				intent.putExtra("author", userName);
				intent.putExtra("sceneName", sceneName);
				intent.putExtra("description", sceneIntro);
				intent.putExtra("sceneShareCode", shareCode);
				intent.putExtra("shareHtml", shareHtml);
				intent.putExtra("shareThumb", shareThumb);
				String title = FLockerApp.appContext.getString(R.string.upload_successful, sceneName);
				NotificationHelper.showNotification(FLockerApp.appContext, title, FLockerApp.appContext.getString(
						R.string.wait_to_share, shareCode), title, intent, notificationId);
			}
		}
	}

}
