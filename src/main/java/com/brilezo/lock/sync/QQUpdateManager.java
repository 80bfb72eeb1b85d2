/*
 * Stores update information supplied by the server and schedules its periodic refresh.
 * scheduleUpdateCheck registers a repeating 120-minute task only once. When that task fires,
 * QQUpdateTask submits a QQUpdateCallback to the main pool, which calls HttpSender. onSuccess then
 * copies each reply field into DownloadStats, together with the current time.
 */
package com.brilezo.lock.sync;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.locker.api.dtd.GetQQUpdateInfoResult;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.DownloadStats;

public final class QQUpdateManager implements ResultCallback {
	
	private static QQUpdateManager sInstance = null;

	public static QQUpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new QQUpdateManager();
		}

		return sInstance;
	}

	@Override
	public final void onSuccess(Object result) {
		try {
			if (!(result instanceof GetQQUpdateInfoResult)) {
				return;
			}

			Gson gson = new Gson();
			// Serializing and re-parsing with Gson produces a fresh GetQQUpdateInfoResult built
			// from the reply's fields.
			GetQQUpdateInfoResult data = gson.fromJson(
					(gson.toJson(result)), GetQQUpdateInfoResult.class);

			if (data != null && FLockerApp.appContext != null) {
				DownloadStats store = new DownloadStats(
						FLockerApp.appContext);

				// The numeric codes are stored as strings through concatenation with an empty
				// string.
				store.setVersionCode(data.getVersionCode() + "");
				store.setNeedUpdateCode(data.getNeedUpdateCode()
						+ "");
				store.setVersionName(data.getVersionName());
				store.setPackageName(data.getPackageName());
				store.setTitle(data.getTitle());
				store.setUpdateInfo(data.getUpdateInfo());
				store.setNewUserTitle(data.getNewUserTitle());
				store.setNewUserInfo(data.getNewUserInfo());
				store.setDownUrl(data.getDownUrl());
				store.setFileSize(data.getFileSize().longValue());
				store.setUpdateTime(System.currentTimeMillis());

				store.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(Object result) {
		
	}

	@Override
	public final void onException(Exception e) {
		
	}

	/**
	 * The first delay is whatever remains of the interval since the last check: 7200000 ms minus a
	 * check 3600000 ms ago gives 3600 seconds. A check older than the interval gives 0, and when
	 * no time is stored the delay is 60 seconds.
	 */
	public final void scheduleUpdateCheck() {
		Task task = TaskManager.getInstance().findTask(
				"updateQQversionmaintask5_0");
		if (task == null) {
			task = new ScheduledTask("updateQQversionmaintask5_0");

			task.setRepeating(true);
			task.setIntervalMinutes(120);

			DownloadStats store = new DownloadStats(
					FLockerApp.appContext);
			long lastTime = store.getLastCheckTime();
			store.flush();

			if (lastTime != 0) {
				long currentTime = System.currentTimeMillis();
				long delta = task.getIntervalMillis() - (currentTime - lastTime);
				delta = delta >= 0 ? delta : 0;
				task.setDelaySeconds((int) (delta / 1000));
			} else {
				task.setDelaySeconds(60);
			}

			task.save();
			TaskManager.getInstance().addTask(task,
					new QQUpdateTask(this));
		}

	}
}
