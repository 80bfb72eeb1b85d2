/*
 * Turns a server reply that lists apps into AppInfo rows, saves them in one batch, and then marks
 * the owning FetchAppListTask as loaded. The failure and exception callbacks do nothing, so the
 * task's flag stays as the task set it.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.locker.api.dtd.app.AppData;
import com.telmerex.locker.api.dtd.app.AppResult;

import java.util.ArrayList;
import java.util.List;

final class AppListCallback implements ResultCallback {
    final FetchAppListTask task;

    AppListCallback(FetchAppListTask fetchAppListTask) {
        task = fetchAppListTask;
    }

    @Override
    public final void onException(Exception e) {
    }

    @Override
    public final void onFailure(Object result) {
    }

    @Override
    public final void onSuccess(Object result) {
        try {
            AppResult thAppResult = null;
            // A result of any other type leaves thAppResult null. The getAppList call then throws,
            // and the catch returns without saving anything.
            if (result instanceof AppResult)
                thAppResult = (AppResult) result;
            List<AppData> appDataList = thAppResult.getAppList();
            // A missing or empty list returns before the save, so loaded is not set.
            if (appDataList == null || appDataList.size() <= 0) {
                return;
            }
            List<AppInfo> appList = new ArrayList<AppInfo>();
            for (AppData data : appDataList) {
                if (data == null) {
                    continue;
                }
                // Each image URL is followed by a comma, so images "a" and "b" give "a,b,". An
                // entry with no images gives an empty string.
                String appScreenUrl = "";
                if (data != null) {
                    List<String> imgList = data.getImages();
                    if (imgList != null) {
                        for (String url : imgList) {
                            appScreenUrl += url + ",";
                        }
                    }
                }

                AppInfo appInfo = new AppInfo();

                // intValue throws on a null id. The outer catch then returns early, and the whole
                // batch is dropped, not just this entry.
                appInfo.setAppId(data.getId().intValue());
                appInfo.setAppName(data.getAppName());
                // The stored time is when the reply was processed, not a value sent by the server.
                appInfo.setAppTime(System.currentTimeMillis());
                appInfo.setAppSize(data.getAppSize());
                appInfo.setAppUrl(data.getAppUrl());
                appInfo.setAppPackage(data.getPackageName());
                appInfo.setAppVersionName(data.getVersionName());
                appInfo.setAppVersionCode(data.getVersionCode());
                appInfo.setAppDescription(data.getIntroduction());
                appInfo.setAppIconUrl(data.getIcon());
                appInfo.setAppRemark(data.getRemark());

                // The server's title goes into the reason field, next to its detail text.
                appInfo.setAppReason(data.getTitle());
                appInfo.setAppDetail(data.getDetail());
                appInfo.setAppScreenUrl(appScreenUrl);

                appList.add(appInfo);
            }
            // The save runs only if every entry converted without an exception.
            AppDao.saveApps(FLockerApp.appContext, appList);

            // This is set only after saveApps returns. It is the value FetchAppListTask reads back
            // as its result.
            task.loaded = true;
        } catch (Exception e) {
            return;
        }
    }
}
