/*
 * Asks the server about a newer app version and stores the answer in UpdateTimer preferences.
 * checkUpdate and checkUpdateNow keep the caller's callback in a single field and run a request on
 * SceneLoader.executor. That request reports back to onSuccess, onFailure or onException of this
 * object. With a callback present the result goes to it; without one, as in the 48-hour task from
 * scheduleUpdateCheck, a needed update becomes a notification shown at once or deferred through
 * scheduleNotify and NotifyTask.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.prefs.NotificationStore;
import com.brilezo.lock.prefs.UpdateTimer;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskCallback;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.NotificationHelper;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.diyshare.api.dtd.version.UpdateVersionResult;

/**
 * 获取版本信息的网络请求
 */
public final class UpdateVersionManager implements ResultCallback {
    private static UpdateVersionManager instance = null;
    /**
     * Only one caller waits at a time: each check overwrites this field, and every result handler
     * clears it after answering.
     */
    private UpdateVersionCallback callback = null;

    public static UpdateVersionManager getInstance() {
        if (instance == null) {
            instance = new UpdateVersionManager();
        }
        return instance;
    }

    public void checkUpdate(UpdateVersionCallback cb) {
        callback = cb;
        // Sends fixed product id and version values through UpdateVersionRequest.
        TaskExecutor.executeOnExecutor(SceneLoader.executor, new UpdateVersionRequest(this));
    }

    @Override
    public void onSuccess(Object result) {

        try {
            if (!(result instanceof UpdateVersionResult)) {
                return;
            }
            UpdateVersionResult vr = (UpdateVersionResult) result;

            NotificationStore notifyPrefs = new NotificationStore(FLockerApp.appContext);
            // scheduleUpdateCheck measures its next delay from this time.
            notifyPrefs.setLastCheckTime(System.currentTimeMillis());

            if (FLockerApp.appContext != null) {
                UpdateTimer pfs = new UpdateTimer(FLockerApp.appContext);
                pfs.setVersionName(vr.getVersionName());
                pfs.setInstruction(vr.getInstruction());
                // A version number different from the stored one (read with 100 as the default)
                // resets the downloaded size to 0 and the download state before the new number is
                // stored; the same number keeps them.
                if (vr.getVersionNumber() != pfs.getVersionNumber(100)) {
                    pfs.setDownloadedSize(0L);
                    pfs.setVersionNumber(vr.getVersionNumber());
                    pfs.setDownloadState(100, 0);
                }
                pfs.setDownUrl(vr.getDownUrl());
                pfs.setFileSize(vr.getFileSize());
                pfs.setNeedUpdate(vr.isNeedUpdate());
                pfs.setForceUpdate(vr.isForceUpdate());
                pfs.flush();
            }

            boolean hasNewVersion = vr.isNeedUpdate();

            // Cleared after one use, so a later check without a callback takes the notification
            // branch.
            if (callback != null) {
                callback.onResult(hasNewVersion);
                callback = null;
            } else {
                if (hasNewVersion) {
                    UpdateTimer prefs;
                    String title;
                    String message;
                    String buttonText;

                    prefs = new UpdateTimer(FLockerApp.appContext);
                    title = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.notify_version_title)
                            + FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.update_notification);
                    // The message is the title text, then the stored version number (just updated
                    // above), then a suffix.
                    message = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.notify_version_title) +
                            prefs.getVersionNumber(100) +
                            FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.notify_version_message_suffix);
                    buttonText = FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.notify_version_button);

                    // A delay of zero or less shows the notification now; a positive delay stores
                    // the due time and texts for later.
                    long delay = NotificationHelper.millisUntilMorning();

                    if (delay <= 0) {
                        NotificationHelper.showVersionNotification(FLockerApp.appContext, title, buttonText, message);
                    } else {
                        NotificationStore delayPrefs = new NotificationStore(FLockerApp.appContext);
                        // These values are stored before scheduleNotify runs, because it reads the
                        // due time and texts from its own NotificationStore.
                        delayPrefs.setVersionNotifyTime(delay + System.currentTimeMillis());
                        delayPrefs.setNotifyTicker(100, buttonText);
                        delayPrefs.setNotifyTitle(100, title);
                        delayPrefs.setNotifyContent(100, message);
                        scheduleNotify();
                        delayPrefs.close();
                    }

                    prefs.flush();
                }
            }
            notifyPrefs.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(Exception ex) {
        if (callback != null) {
            callback.onResult(false);
            callback = null;
        }
    }

    public void scheduleUpdateCheck() {
        // Adds the repeating task only when none with this name exists, so repeated calls do not
        // stack.
        Task task = TaskManager.getInstance().findTask("updateversionmaintask");
        //如果定时任务存在，就不添加
        if (task == null) {
            task = new ScheduledTask("updateversionmaintask");
            task.setRepeating(true);
            task.setIntervalHours(48);
            NotificationStore pfs = new NotificationStore(FLockerApp.appContext);
            long lastRequestTime = pfs.getLastCheckTime();
            pfs.close();
            if (lastRequestTime != 0) {
                // The delay is the interval minus the time since the last check, floored at 0.
                // With a 48-hour interval and a check 40 hours ago, it is 8 hours, or 28800
                // seconds; an overdue check runs at once.
                long delay = task.getIntervalMillis() - (System.currentTimeMillis() - lastRequestTime);
                if (delay < 0) {
                    delay = 0;
                }
                task.setDelaySeconds((int) (delay / 1000));
            } else {
                // When no check has been recorded, the first run comes after five minutes.
                task.setDelaySeconds(60 * 5);
            }
            task.save();

            TaskCallback callback = new UpdateCheckCallback(this);
            TaskManager.getInstance().addTask(task, callback);
        }
    }

    public void checkUpdateNow(UpdateVersionCallback cb) {
        try {
            callback = cb;
            String A = "2000206XXSPID^^^^VC,00";
            // The version is taken from the fixed template, from its second character up to the
            // first X, converted by PackageUtils.toNumber and sent with code 3402.
            String flag = A.substring(1, A.indexOf("X"));
            String code = String.valueOf(PackageUtils.toNumber(flag));
            // Any exception before the request starts is ignored.
            TaskExecutor.executeOnExecutor(SceneLoader.executor, new UpdateVersionRequestWithCode(this, "3402", code));
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void onFailure(Object result) {
        // Failure and exception both answer false to a waiting caller.
        if (callback != null) {
            callback.onResult(false);
            callback = null;
        }
    }

    public void scheduleNotify() {
        NotificationStore notifyPrefs = new NotificationStore(FLockerApp.appContext);
        long nextTime = notifyPrefs.getVersionNotifyTime();
        long current = System.currentTimeMillis();
        // A zero time means nothing is pending, and a past time is dropped; neither schedules
        // anything.
        if (nextTime != 0) {
            if (nextTime < current) {
                notifyPrefs.close();
                return;
            }
            Task task = TaskManager.getInstance().findTask("task_notify_name");
            // An existing task is only re-timed, so it keeps the earlier NotifyTask with the texts
            // that callback was built with.
            if (task != null) {
                task.setRepeating(false);
                // Seconds until the due time, truncated; a time 90.5 seconds away gives 90.
                task.setDelaySeconds((int) ((nextTime - current) / 1000));
                task.save();
            } else {
                String title;
                String message;
                String buttonText;
                title = notifyPrefs.getNotifyTitle(100);
                message = notifyPrefs.getNotifyContent(100);
                buttonText = notifyPrefs.getNotifyTicker(100);

                task = new ScheduledTask("task_notify_name");
                task.setRepeating(false);
                task.setDelaySeconds((int) ((nextTime - current) / 1000));
                task.save();

                TaskCallback callback = new NotifyTask(this, title, buttonText, message);
                TaskManager.getInstance().addTask(task, callback);

            }
        }
        notifyPrefs.close();
    }
}
