/*
 * Registers the device with the server and keeps retrying until activation is recorded.
 * startActivation creates an hourly repeating task, named by ACTIVATE_TASK_NAME, while the guide
 * flag in AccountPrefs is unset. requestActivation sends the activation request and passes this
 * class as its ResultCallback. onSuccess stores the returned user id, code and creation time, sets
 * the guide flag, schedules a confirmation task ten minutes later and cancels the repeating task.
 * onFailure does the same bookkeeping only for status code 20002; once the flag is set,
 * requestActivation sends nothing and startActivation schedules nothing new.
 */
package com.brilezo.lock.sync;

import android.text.TextUtils;

import com.sydenix.core.EventTracker;
import com.google.gson.Gson;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskCallback;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.device.DeviceUtils;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.log.ProcessChecker;
import com.telmerex.lib.net.NetworkUtils;
import com.telmerex.diyshare.api.dtd.register.ActivateResult;
import com.telmerex.locker.api.dtd.BaseResult;

public final class ActivationManager implements ResultCallback {
    /**
     * Loaded lazily inside requestActivation and reset to null at its end, so each request reads
     * preferences anew.
     */
    AccountPrefs prefs = null;

    static ActivationManager instance = null;

    /**
     * Name under which the repeating activation task is saved and looked up; both result handlers
     * cancel the task by this name.
     */
    private static String ACTIVATE_TASK_NAME = "activatmaintask";

    public static void startActivation() {

        try {
            // Does nothing when a task of this name already exists, so repeated calls do not stack
            // tasks.
            Task task = TaskManager.getInstance().findTask(ACTIVATE_TASK_NAME);
            if (task == null) {
                AccountPrefs prefs = new AccountPrefs(FLockerApp.appContext);
                // The guide flag is what onSuccess and onFailure set, so an unset flag means no
                // activation has been recorded yet.
                boolean needLogin = !prefs.isGuideShown();
                prefs.flush();
                if (needLogin) {
                    // Runs once right away and then every 60 minutes; InitCallback receives each
                    // run.
                    task = new ScheduledTask(ACTIVATE_TASK_NAME);
                    task.setRepeating(true);
                    task.startImmediately();
                    task.setIntervalMinutes(60);
                    task.save();
                    TaskCallback callback = new InitCallback();
                    TaskManager.getInstance().addTask(task, callback);
                } else {
                    // The flag is already set, so any task of this name that the lookup now
                    // returns is cancelled.
                    task = TaskManager.getInstance().findTask(ACTIVATE_TASK_NAME);
                    if (task != null) {
                        task.cancel();
                    }
                }
            }
        } catch (Exception e) {
            // Failures while reading prefs or registering the task are only printed; callers never
            // see an exception.
            e.printStackTrace();
        }

    }

    /**
     * Sends the activation request when the device is not activated yet and the network is available.
     */
    public static void requestActivation(ActivationManager manager) {
        try {
            String cp = "";
            // Preferences are opened with the current process name only when none are loaded. Only
            // in that case does cp carry that name; otherwise it stays empty and activateUser
            // receives the empty string.
            if (manager.prefs == null && FLockerApp.appContext != null) {
                cp = ProcessChecker.getProcessName(FLockerApp.appContext);
                manager.prefs = new AccountPrefs(FLockerApp.appContext, cp);
            }
            // Sends nothing once the guide flag is set or while the network is unavailable; the
            // answer arrives at onSuccess, onFailure or onException of the passed manager.
            if (manager.prefs != null && !manager.prefs.isGuideShown()
                    && NetworkUtils.isNetworkAvailable(FLockerApp.appContext)) {
                String uniqueId = DeviceUtils.getUniqueId(FLockerApp.appContext);
                // The channel is built from a fixed template with two substring replacements and
                // is stored in prefs before sending.
                String channel = "2000206XXSPID^^^^VC,00".replace("SPID", "22700").replace("VC", "15");
                if (!TextUtils.isEmpty(channel)) {
                    manager.prefs.setChannelInfo(channel);
                }
                HttpSender.activateUser(manager, uniqueId, cp, channel, ActivateResult.class);
            }
            if (manager.prefs != null) {
                manager.prefs.flush();
            }
            // Cleared after flushing, so the next call loads preferences again with the current
            // process name.
            manager.prefs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ActivationManager getInstance() {
        if (instance == null) {
            instance = new ActivationManager();
        }
        return instance;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            if (!(result instanceof BaseResult)) {
                return;
            }
            BaseResult baseResult = (BaseResult) result;
            Gson gson = new Gson();
            // Gson serialises by the runtime class, so the fields of the actual response object
            // reach the ActivateResult it is parsed back into.
            ActivateResult activateResult = gson.fromJson(gson.toJson(baseResult), ActivateResult.class);
            if (activateResult != null) {
                if (FLockerApp.appContext != null) {
                    String cp = ProcessChecker.getProcessName(FLockerApp.appContext);
                    AccountPrefs pfs = new AccountPrefs(FLockerApp.appContext, cp);
                    // Setting the guide flag stops later requestActivation and startActivation
                    // calls from sending or scheduling again.
                    pfs.markGuideShown();
                    pfs.setUserId(activateResult.getUserId());
                    EventTracker.getInstance().resetUser();
                    EventTracker.getInstance().setUserId(activateResult.getUserId());
                    pfs.setServerUrl(activateResult.getCode());
                    // The raw code written just before is replaced here by PackageUtils.encode of
                    // the code and the user id.
                    pfs.setServerUrl(PackageUtils.encode(activateResult.getCode(), activateResult.getUserId()));
                    pfs.setVerified(true);
                    pfs.setLoginTime(activateResult.getCreateTime());

                    // One-shot task ten minutes later; ConfirmRetryCallback receives it.
                    final Task task2 = new ScheduledTask("confirmdelay");
                    task2.setDelayMinutes(10);
                    task2.save();
                    TaskCallback callback2 = new ConfirmRetryCallback(this);
                    TaskManager.getInstance().addTask(task2, callback2);
                    pfs.flush();
                }
                // Runs whether or not appContext was available, so the hourly task is cancelled
                // after any successfully parsed reply.
                Task task = TaskManager.getInstance().findTask(ACTIVATE_TASK_NAME);
                if (task != null) {
                    task.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Object result) {
        try {
            if (!(result instanceof BaseResult)) {
                return;
            }
            BaseResult baseResult = (BaseResult) result;
            Gson gson = new Gson();
            ActivateResult activateResult = gson.fromJson(gson.toJson(baseResult), ActivateResult.class);
            if (activateResult != null) {
                if (FLockerApp.appContext == null) {
                    return;
                }
                // Only status code 20002 is handled; any other failure leaves prefs and the
                // repeating task as they are, so the task keeps running.
                if (activateResult.getStatusCode() == 20002) {
                    String cp = ProcessChecker.getProcessName(FLockerApp.appContext);
                    AccountPrefs pfs = new AccountPrefs(FLockerApp.appContext, cp);
                    pfs.markGuideShown();
                    // An empty user id in the reply does not overwrite the stored one.
                    if (!TextUtils.isEmpty(activateResult.getUserId())) {
                        pfs.setUserId(activateResult.getUserId());
                    }
                    pfs.setLoginTime(activateResult.getCreateTime());
                    pfs.flush();
                    Task task = TaskManager.getInstance().findTask(ACTIVATE_TASK_NAME);
                    if (task != null) {
                        task.cancel();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so the repeating task stays scheduled.
     */
    @Override
    public void onException(Exception ex) {

    }

}
