/*
 * Keeps one process-wide registry of ShareDiyUploader tasks and of their progress notifications,
 * both keyed by scene code, and lets a new task be registered only when none is. checkAndDownload
 * decides from login, privilege, running tasks, local files and upload state whether a scene may
 * start. startDownload then registers an uploader, runs it through TaskExecutor and posts an
 * ongoing progress notification. ShareUploadCallback, given to every new uploader, updates that
 * notification and clears the map entries as events arrive, while completeDownload and
 * failDownload end a task from this side. Each result notification reuses the progress
 * notification's id so that it replaces it.
 */
package com.telmerex.flocker.settings.diydown;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brilezo.lock.bean.NotificationBean;
import com.brilezo.lock.object.callback.ShareCallback;
import com.brilezo.lock.object.json.DiyRmsBean;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.SceneryTable;
import com.telmerex.flocker.settings.NotificationActionActivity;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.flocker.settings.function.NotificationHelper;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.device2.TaskExecutor;

import java.io.File;
import java.util.HashMap;

/**
 * 场景管理器
 */
public final class SceneDownloadManager {

	/**
	 * Registered uploaders by scene code; startDownload adds one only when the map is empty, and
	 * the callback and the complete and fail methods remove entries.
	 */
	static HashMap<String, ShareDiyUploader> tasks = new HashMap<String, ShareDiyUploader>();

	/**
	 * Progress notification per scene code; an entry is removed when a result notification takes
	 * over its id.
	 */
	static HashMap<String, NotificationBean> notifications = new HashMap<String, NotificationBean>();

	static NotificationManager notificationManager = (NotificationManager) FLockerApp.appContext
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Optional outside observer that ShareUploadCallback calls first for each event; it may be
	 * null.
	 */
	static ShareCallback listener;

	/**
	 * Callback given to every uploader created here; it works on the static maps above.
	 */
	private static ShareCallback defaultListener = new ShareUploadCallback();

	/**
	 * Returns -1 when nothing should start (null bean, privileged scene, missing plan XML or
	 * thumbnail, another task running, or too many scenes), 0 when no user is logged in, 1 when
	 * the caller may start, 4 after finishing a task already registered for this scene, and 5 when
	 * the upload state is not 0.
	 */
	public static byte checkAndDownload(DiyRmsBean rmsBean) {
		byte downloadState = -1;
		if (rmsBean != null) {
			AccountPrefs accountPrefs = new AccountPrefs(FLockerApp.appContext);
			// Login is judged only by a non-empty user id.
			boolean isLogined = !TextUtils.isEmpty(accountPrefs.getUserId());
			accountPrefs.flush();
			if (isLogined) {
				if (rmsBean.getPrivilege() == 0) {
					String sceneCode = rmsBean.getCode();
					int state = -1;
					// The checks run in order and the first match wins, so a scene with its own
					// task gets state 1 even if its files are gone.
					if (tasks.containsKey(sceneCode))
						state = 1;
					else if (tasks.size() > 0)
						state = 3;
					else if (!new File(SceneResources.getPlanDir(FLockerApp.appContext),
							FileUtils.getFileName(rmsBean.getRmsXmlPath())).exists())
						state = 4;
					else if (!new File(rmsBean.getThumbPath()).exists())
						state = 5;
					else if (ShareDiyUploader.getUploadState(rmsBean) != 0)
						state = 2;
					else
						state = 0;
					switch (state) {
					case 0:
						// The limit is strict: 12 saved scenes still pass, while 13 or more show
						// the toast and leave -1.
						if (SceneryTable.countAll(FLockerApp.appContext) > 12)
							DialogHelper.showToast(FLockerApp.appContext, FLockerApp.appContext
									.getString(R.string.user_scene_full2, 12));
						else
							downloadState = 1;
						break;
					case 1:
						// A task already registered for this scene is cancelled, removed and shown
						// as successful.
						completeDownload(rmsBean.getCode(), rmsBean.getSceneName());
						downloadState = 4;
						break;
					case 2:
						downloadState = 5;
						break;
					case 3:
						DialogHelper.showToastResource(FLockerApp.appContext, R.string.has_download_task);
						break;
					// States 4 and 5 (plan XML or thumbnail missing) end here with no message and
					// return -1.
					default:
						break;
					}
				} else {
					DialogHelper.showToastResource(FLockerApp.appContext, R.string.cannot_download_with_privilege);
				}
			} else {
				downloadState = 0;
			}
		}
		return downloadState;
	}

	/**
	 * Scenes without a registered task report 0.
	 */
	public static int getProgress(String sceneCode) {
		if (tasks.containsKey(sceneCode)) {
			return tasks.get(sceneCode).getProgress();
		}
		return 0;
	}

	/**
	 * 设置状态更新监听器
	 */
	public static void setListener(ShareCallback listener) {
		SceneDownloadManager.listener = listener;
	}

	private static void runTask(ShareDiyUploader task) {
		TaskExecutor.execute(new DownloadStartTask(task));
	}

	/**
	 * Cancels and unregisters the scene's task if there is one, then swaps its progress
	 * notification for a success one.
	 */
	public static void completeDownload(String sceneCode, String sceneName) {
		if (tasks.containsKey(sceneCode)) {
			tasks.get(sceneCode).cancel();
			tasks.remove(sceneCode);
		}
		showResultNotification(sceneCode, sceneName, true);
	}

	/**
	 * Acts only when a progress notification is registered for the scene: it cancels that
	 * notification and posts the result under the same id, so the result takes the bar's place.
	 * Without one, nothing is shown.
	 */
	private static void showResultNotification(String sceneCode, String sceneName, boolean isSuccessful) {
		if (notifications != null) {
			if (notifications.containsKey(sceneCode)) {
				NotificationBean oldNotification = notifications.get(sceneCode);
				int notificationId = oldNotification.notificationId;
				notificationManager.cancel(oldNotification.notificationId);
				notifications.remove(sceneCode);
				NotificationHelper.showNotification(FLockerApp.appContext, sceneName
						+ FLockerApp.appContext.getString(isSuccessful ? R.string.has_upload
								: R.string.cannot_upload), FLockerApp.appContext
						.getString(isSuccessful ? R.string.has_upload : R.string.cannot_upload), sceneName, null,
						notificationId);
			}
		}
	}

	public static void startDownload(DiyRmsBean rmsBean) {

		String sceneCode = rmsBean.getCode();

		// A new uploader is created only when no task at all is registered, so a request for a
		// second scene starts nothing while another task runs.
		if (!tasks.containsKey(sceneCode)) {
			if (tasks.size() <= 0) {
				ShareDiyUploader task = new ShareDiyUploader(rmsBean.getPlanPath(), defaultListener);
				tasks.put(sceneCode, task);
				runTask(task);
				StatisticsReporter.reportSessionStart();
			}
		} else {
			// For a scene that already has a task, that task is cancelled and given to the
			// executor again, which calls resume on it.
			String oldSceneName = rmsBean.getCode();
			if (tasks.containsKey(oldSceneName)) {
				ShareDiyUploader task = tasks.get(oldSceneName);
				task.cancel();
				runTask(task);
			}
		}

		String sceneName = rmsBean.getSceneName();
		// An existing progress notification is already on screen, so the method stops. Any other
		// kind is cancelled and dropped, which ends the loop because the key is gone.
		while (notifications.containsKey(sceneCode)) {
			NotificationBean notification = notifications.get(sceneCode);
			if (notification.contentView.getLayoutId() == R.layout.custom_notification_progressbar) {
				return;
			} else {
				notificationManager.cancel(notification.notificationId);
				notifications.remove(sceneCode);
			}
		}

		String text = sceneName + FLockerApp.appContext.getString(R.string.is_downloading);
		Intent intent = new Intent(FLockerApp.appContext, NotificationActionActivity.class);
		intent.putExtra("action", 1);
		intent.putExtra("sceneCode", sceneCode);
		intent.putExtra("sceneName", sceneName);
		// Request code 1 with FLAG_UPDATE_CURRENT makes the newest extras overwrite those of an
		// earlier pending intent for the same activity.
		PendingIntent pending = PendingIntent.getActivity(FLockerApp.appContext, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Context context = FLockerApp.appContext;
		// Ids start at 301 and grow with the number of tracked notifications; with one other scene
		// tracked, the new id is 302.
		int notificationId = notifications.size() + 301;
		long when = System.currentTimeMillis();
		NotificationBean progressNotification = new NotificationBean(R.drawable.notification_icon, text, when);
		progressNotification.notificationId = notificationId;
		// The ongoing flag marks the notification as an ongoing event while the upload runs.
		progressNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.custom_notification_progressbar);
		views.setTextViewText(R.id.fileName, text);
		progressNotification.contentView = views;
		progressNotification.contentIntent = pending;
		// The bar starts empty with a maximum of 100, the scale that onUploadProgress later writes
		// on.
		progressNotification.contentView.setTextViewText(R.id.RatePercent, "0%");
		progressNotification.contentView.setProgressBar(R.id.RateProgress, 100, 0, false);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId,
				progressNotification);
		// Registered so the callback can find and update this notification by scene code.
		notifications.put(sceneCode, progressNotification);
	}

	/**
	 * Unlike completeDownload, this also calls deleteUploaded(false) on the task and, after the
	 * failure notification, schedules deletion of the scene's upload directory through the
	 * executor.
	 */
	public static void failDownload(String sceneCode, String sceneName) {
		if (tasks.containsKey(sceneCode)) {
			ShareDiyUploader task = tasks.get(sceneCode);
			task.cancel();
			task.deleteUploaded(false);
			tasks.remove(sceneCode);
		}
		showResultNotification(sceneCode, sceneName, false);
		TaskExecutor.execute(new DownloadRemoveTask(sceneCode));
	}
}
