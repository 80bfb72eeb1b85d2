/*
 * Loads the promoted-app list in two network rounds and stores it locally. load keeps the callback
 * and runs LoadRunnable on SceneLoader's executor, which sends the interest request with this
 * loader as the ResultCallback. onSuccess reads that reply as an AppInterestBaseResult: it
 * replaces the position-3 ads, stores app ids and positions, and requests full details for those
 * ids. The AppResult reply to that request also arrives in onSuccess and fills in the stored apps.
 * The server's version string is kept in a field between the two rounds and written to
 * InterestPrefs only when a round ends the load with success.
 */
package com.brilezo.lock.sync;

import static com.telmerex.flocker.FLockerApp.appContext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.prefs.InterestPrefs;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.common.data.AdStore;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.flocker.common.provider.NewPopAppContract;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.util.ConvertUtils;
import com.telmerex.locker.api.dtd.app.AppData;
import com.telmerex.locker.api.dtd.app.AppInterestBaseData;
import com.telmerex.locker.api.dtd.app.AppInterestBaseResult;
import com.telmerex.locker.api.dtd.app.AppPositionAdData;
import com.telmerex.locker.api.dtd.app.AppResult;

import java.util.ArrayList;
import java.util.List;

public final class InterestDataLoader implements ResultCallback {
    /**
     * Lazily created shared instance. All loads share the single callback field, so a second load
     * started before the first ends sends the first load's remaining reports to the new callback.
     */
    private static InterestDataLoader instance;

    public static InterestDataLoader getInstance() {
        if (null == instance) {
            instance = new InterestDataLoader();
        }
        return instance;
    }

    private LoadCallback callback;
    /**
     * Version from the latest interest reply, held until the load finishes. A null version is
     * saved as an empty string.
     */
    private String version = null;

    public final void load(LoadCallback callback2) {
        callback = callback2;
        TaskExecutor.executeOnExecutor(SceneLoader.executor, new LoadRunnable(this));
    }

    @Override
    public final void onException(Exception ex) {
        if (null != callback) {
            callback.onFailed();
        }
    }

    @Override
    public final void onSuccess(Object object) {
        try {
            if (object instanceof AppInterestBaseResult) {
                Gson gson = new Gson();
                // Round-trips the reply through Gson JSON to get a plain AppInterestBaseResult
                // from whatever object the sender delivered.
                AppInterestBaseResult result = gson.fromJson(gson.toJson(object), AppInterestBaseResult.class);
                // A null result or a missing application context returns without touching the
                // callback, so the caller hears neither success nor failure.
                if (null == result || appContext == null) {
                    return;
                }
                version = result.getCurrVersion();
                List<AppInterestBaseData> infos = result.getInfos();
                List<AppPositionAdData> adPositionInfos = result.getAds();
                // Any non-null list, even an empty one, first deletes the stored position-3 ads,
                // so this reply's ads replace them.
                if (adPositionInfos != null) {
                    AdStore.deleteByPosition(appContext, 3);
                    List<AdInfo> adInfos = new ArrayList<AdInfo>();
                    for (AppPositionAdData adPositionInfo : adPositionInfos) {
                        AdInfo adInfo = new AdInfo();
                        adInfo.setAction(ConvertUtils.toInt(adPositionInfo.getTauchAction()));
                        adInfo.setActionParams(adPositionInfo.getActionParams());
                        adInfo.setImageNetUrl(adPositionInfo.getIconUrl());
                        adInfo.setPosition(3);
                        String imageUrl = adPositionInfo.getIconUrl();
                        // Local path is the ad folder plus the last URL segment, e.g.
                        // ".../icons/a.png" gives "/DockLock_Full/AD/a.png". A null icon URL
                        // throws, and the outer catch reports the update as failed.
                        String sdUrl = "/DockLock_Full/AD/"
                                + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                        adInfo.setImageSdUrl(sdUrl);
                        // Each ad's icon is fetched from its network URL to the local path built
                        // above.
                        BannerManager.getInstance().downloadImage(adInfo.getImageSdUrl(), adInfo.getImageNetUrl());
                        adInfos.add(adInfo);
                    }
                    AdStore.insertAll(appContext, adInfos);
                }
                // When apps are listed, the existing NewPopAppContract rows are wiped and replaced
                // by rows holding only id and position. The rest of each app arrives in the
                // details round.
                if (null != infos && infos.size() > 0) {
                    List<AppInfo> appInfos = new ArrayList<AppInfo>();
                    appContext.getContentResolver().delete(NewPopAppContract.contentUri, null, null);
                    String appIds = "";
                    for (AppInterestBaseData info : infos) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setAppId(info.getId().intValue());
                        appInfo.setAppPos(info.getPosition());
                        appInfos.add(appInfo);
                        // Ids are joined with a trailing comma; for example, ids 12 and 40 give
                        // "12,40,", which is sent to getAppsByIds.
                        appIds += info.getId() + ",";
                    }
                    AppDao.saveApps(appContext, appInfos);
                    if (!TextUtils.isEmpty(appIds)) {
                        HttpSender.getAppsByIds(InterestDataLoader.this, appIds, AppResult.class);
                    }
                } else {
                    // A reply with no apps ends the load here: the version is saved with the
                    // current time and onLoaded is called without a details request.
                    InterestPrefs prefs = new InterestPrefs(appContext);
                    prefs.saveVersion(System.currentTimeMillis(), version == null ? "" : version);
                    prefs.flush();
                    if (null != callback) {
                        callback.onLoaded();
                    }
                }
            } else if (object instanceof AppResult) {
                Gson gson = new Gson();
                // The same Gson round-trip as above, here giving an AppResult.
                AppResult appResult = gson.fromJson(gson.toJson(object), AppResult.class);
                if (null == appResult || appContext == null) {
                    return;
                }
                List<AppData> apps = appResult.getAppList();
                // Only a non-empty details list saves the version and reports success. An empty or
                // missing list reports onFailed and leaves the stored version unchanged, so the
                // next load sends the earlier version again.
                if (apps != null && apps.size() > 0) {
                    InterestPrefs prefs = new InterestPrefs(appContext);
                    prefs.saveVersion(System.currentTimeMillis(), version == null ? "" : version);
                    prefs.flush();
                    List<AppInfo> appInfos = new ArrayList<AppInfo>();
                    for (AppData data : apps) {
                        if (null == data) {
                            continue;
                        }
                        AppInfo appInfo = new AppInfo();
                        String sreensUrl = "";
                        if (null != data) {
                            List<String> screens = data.getImages();
                            if (null != screens) {
                                for (String screen : screens) {
                                    // Screenshot URLs are joined with trailing commas; for
                                    // example, ["a.png","b.png"] gives "a.png,b.png,". An app with
                                    // no images gets an empty string.
                                    sreensUrl += screen + ",";
                                }
                            }
                        }
                        appInfo.setAppId(data.getId().intValue());
                        appInfo.setAppName(data.getAppName());
                        appInfo.setAppTime(System.currentTimeMillis());
                        appInfo.setAppSize(data.getAppSize());
                        appInfo.setAppUrl(data.getAppUrl());
                        appInfo.setAppPackage(data.getPackageName());
                        appInfo.setAppVersionName(data.getVersionName());
                        appInfo.setAppVersionCode(data.getVersionCode());
                        appInfo.setAppDescription(data.getIntroduction());
                        appInfo.setAppIconUrl(data.getIcon());
                        appInfo.setAppRemark(data.getRemark());
                        appInfo.setAppReason(data.getTitle());
                        appInfo.setAppDetail(data.getDetail());
                        appInfo.setAppScreenUrl(sreensUrl);
                        appInfos.add(appInfo);
                    }
                    // updateApps receives full rows for the app ids saved in the first round.
                    AppDao.updateApps(appContext, appInfos);
                    if (null != callback) {
                        callback.onLoaded();
                    }
                } else if (null != callback) {
                    callback.onFailed();
                }
            }
        } catch (Exception ex) {
            // Any exception in either round, such as a null app id, is reported as onFailed.
            if (null != callback) {
                callback.onFailed();
            }
        }
    }

    /**
     * Failed requests and exceptions both end in onFailed and leave the stored version as it was.
     */
    @Override
    public final void onFailure(Object object) {
        if (null != callback) {
            callback.onFailed();
        }
    }

}
