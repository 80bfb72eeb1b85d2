/*
 * Makes sure a user id is stored and tells the UI once one is. checkConnection sends a login
 * request through the main pool only when AccountPrefs holds no user id; otherwise it broadcasts
 * the update intent directly. The login answer reaches onSuccess, which stores the returned user
 * id, points the event tracker at it and sends the same broadcast. Failures and exceptions are
 * ignored, so the id stays empty and the next checkConnection asks again.
 */
package com.brilezo.lock.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.sydenix.core.EventTracker;
import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.device.DeviceUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.ProcessChecker;
import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.locker.api.dtd.UserLoginResult;

public final class UserLoginManager implements ResultCallback {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserLoginManager instance = null;

    public static UserLoginManager getInstance() {
        if (instance == null) {
            instance = new UserLoginManager();
        }
        return instance;
    }

    static void sendLoginRequest(UserLoginManager manager) {
        try {
            if (FLockerApp.appContext != null) {
                String uniqueId = DeviceUtils.getUniqueId(FLockerApp.appContext);
                // The device unique id and the process name go with the request; nothing is sent
                // without appContext.
                String cp = ProcessChecker.getProcessName(FLockerApp.appContext);
                HttpSender.loginUser(manager, uniqueId, cp, UserLoginResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Object result) {
        try {
            if (!(result instanceof BaseResult)) {
                return;
            }
            BaseResult baseResult = (BaseResult) result;
            Gson gson = new Gson();
            // A Gson round trip by the runtime class yields a UserLoginResult carrying the
            // response's fields.
            UserLoginResult userLoginResult = gson.fromJson(gson.toJson(baseResult), UserLoginResult.class);
            if (userLoginResult == null) {
                return;
            }
            if (FLockerApp.appContext != null) {
                AccountPrefs accountPrefs = new AccountPrefs(FLockerApp.appContext);
                accountPrefs.setUserId(userLoginResult.getUserLoginData().getUserId());
                EventTracker.getInstance().resetUser();
                // The tracker is given the id as read back from prefs.
                EventTracker.getInstance().setUserId(accountPrefs.getUserId());
                Intent broad = new Intent("com.brilezo.lock.update.suggest.ui");
                FLockerApp.appContext.sendBroadcast(broad);
                accountPrefs.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(Exception ex) {
    }

    @Override
    public void onFailure(Object result) {

    }

    public void checkConnection() {
        try {
            FileLogger.debug("http", "onConnection......");
            if (FLockerApp.appContext == null) {
                FileLogger.debug("http", "onConnection() appContext为null");
                return;
            }
            AccountPrefs prefs = new AccountPrefs(FLockerApp.appContext);
            String account = prefs.getUserId();
            prefs.flush();
            if (TextUtils.isEmpty(account)) {
                // Without a main pool, no login is attempted and no broadcast is sent.
                if (GlobalParam.mainPool != null) {
                    GlobalParam.mainPool.submit(null, null, new UserLoginListener(this));
                }
            } else {
                // An existing id goes straight to the broadcast, with no request.
                Intent broad = new Intent("com.brilezo.lock.update.suggest.ui");
                FLockerApp.appContext.sendBroadcast(broad);
            }

        } catch (Exception e) {
            //DO noting
        }

    }
}
