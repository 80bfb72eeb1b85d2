/*
 * Schedules and answers the user activation confirmation. checkActiveConfirm adds a daily
 * confirmActive task for a verified, not yet activated account when the scene flag is above 3;
 * each run schedules the two-minute confirmSubActive task, whose runs queue ConfirmCheckJob with
 * the shared instance as HTTP callback. Success activates the account, stops both tasks and drops
 * the instance.
 */
package com.brilezo.lock.sync;

import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.diyshare.api.dtd.register.UserConfirmResult;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.SceneCodeSettings;

public final class UserConfirmManager implements ResultCallback {
	/**
	 * Shared between ConfirmSubActiveCallback, which creates it, and onSuccess, which clears it so
	 * the next run builds a new one.
	 */
	static UserConfirmManager instance = null;

	public static void resumeSubActiveConfirm() {
		// 任务存在则重新启动，否则新建任务
		Task task = TaskManager.getInstance().findTask("confirmSubActive");
		if (task == null) {
			scheduleSubActiveConfirm();
			return;
		}
		// An existing task gets its retry limit set back to 3 and is reset and saved; a missing
		// one goes through scheduleSubActiveConfirm.
		task.setMaxRetries(3);
		task.reset();
		task.save();
	}

	public static void scheduleSubActiveConfirm() {
		// 定时确认是否激活用户
		// 如果任务存在，则不处理
		if (FLockerApp.appContext == null)
			return;
		if (TaskManager.getInstance().findTask("confirmSubActive") != null)
			return;

		ScheduledTask task = new ScheduledTask("confirmSubActive");
		task.setMaxRetries(3);
		task.reset();
		// A null context or an existing task leaves everything as it is; a new task allows 3
		// retries, two minutes apart.
		task.setIntervalMinutes(2);
		task.save();
		TaskManager.getInstance().addTask(task, new ConfirmSubActiveCallback());
	}

	public static void checkActiveConfirm() {
		// 如果已激活或该任务存在，则直接返回
		Context context = FLockerApp.appContext;
		if (context == null) {
			return;
		}
		AccountPrefs accountPrefs = new AccountPrefs(context);
		if (!accountPrefs.isActivated()) {
			accountPrefs = new AccountPrefs(context);
			boolean hasVerfied = accountPrefs.isVerified();
			int lockIndex = new SceneCodeSettings(context).getFlagInt();
			// An unverified account, a flag of 3 or below, or an existing confirmActive task stops
			// here; an activated account goes straight to the flush.
			if (!hasVerfied || lockIndex <= 3
					|| TaskManager.getInstance().findTask("confirmActive") != null)
				return;
			// 如果没有确认激活过，但是已经验证过，则确认激活
			ScheduledTask task = new ScheduledTask("confirmActive");
			task.setRepeating(true);
			task.setDelayMinutes(10);
			task.setIntervalHours(24);
			task.save();
			TaskManager.getInstance().addTask(task, new ConfirmActiveCallback());
		}
		accountPrefs.flush();
	}

	@Override
	public final void onException(Exception exception) {
	}

	@Override
	public final void onSuccess(Object response) {
		try {
			AccountPrefs accountPrefs = new AccountPrefs(
					FLockerApp.appContext);
			accountPrefs.activate();
			// Both tasks are made non-repeating before being cancelled; any exception here is
			// dropped.
			accountPrefs.setVerified(false);
			accountPrefs.flush();
			Task activeTask = TaskManager.getInstance().findTask("confirmActive");
			if (activeTask != null) {
				activeTask.setRepeating(false);
				activeTask.cancel();
			}
			Task subActiveTask = TaskManager.getInstance().findTask("confirmSubActive");
			if (subActiveTask != null) {
				subActiveTask.setRepeating(false);
				subActiveTask.cancel();
			}
			instance = null;
		} catch (Exception e) {
		}
	}

	@Override
	public final void onFailure(Object response) {
		try {
			if (response != null) {
				if (response instanceof UserConfirmResult) {
					switch (((UserConfirmResult) response).getStatusCode()) {
					// Only status code 20005 triggers a connection check; other failures are
					// ignored and exceptions printed.
					case 20005:
						UserLoginManager.getInstance().checkConnection();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
