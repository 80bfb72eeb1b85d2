/*
 * Stores the banner list from a server reply, then fills the caller's list from local storage.
 * onSuccess keeps banners whose action is at most 9 or exactly 10000 and that have an image URL.
 * Each kept banner becomes a row for the ad provider, and its image is downloaded under the
 * storage path when no local copy exists. It then saves a sync time, deletes the position 1 ads
 * through AdStore and bulk inserts the new rows. Last, it appends what BannerManager returns for
 * position 1. Any exception in onSuccess is caught and dropped, and the failure callbacks do
 * nothing.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.common.data.AdStore;
import com.telmerex.flocker.common.provider.AdContract;
import com.telmerex.lib.net.Downloader;
import com.telmerex.locker.api.dtd.banner.BannerData;
import com.telmerex.locker.api.dtd.banner.GetBannersResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class BannerCallback implements ResultCallback {

    /**
     * List handed in by the caller; onSuccess appends the AdInfo entries for position 1 to it, so
     * the caller reads the outcome through this shared list.
     */
    final List results;

    BannerCallback(final List results) {
        this.results = results;
    }

    @Override
    public final void onSuccess(final Object resultObject) {
        try {
            if (resultObject instanceof GetBannersResult) {
                GetBannersResult banners = (GetBannersResult) resultObject;
                List<BannerData> bannerList = banners.getBannerList();
                // An empty list still clears the position 1 ads below, so a reply with no banners
                // empties that set; a null list throws and is swallowed by the catch.
                if (bannerList.size() > 0) {
                    List<ContentValues> values = new ArrayList<ContentValues>();
                    for (BannerData banner : bannerList) {
                        // Banners with any other action get no row and no download.
                        if (banner.getAction() <= 9
                                || banner.getAction() == 10000) {
                            String imgUrl = banner.getImageUrl();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                // Only the text after the last slash is kept: an image URL ending
                                // in "/img/pic.jpg" gives "/DockLock_Full/AD/pic.jpg", and a URL
                                // with no slash is used whole because lastIndexOf returns -1.
                                String sdUrl = "/DockLock_Full/AD/"
                                        + imgUrl.substring(
                                        imgUrl.lastIndexOf("/") + 1,
                                        imgUrl.length());
                                // Names containing ".jpg" are stored with ".jg" instead, so
                                // "pic.jpg" becomes "pic.jg". A copy already saved under the
                                // ".jpg" name is renamed first, so the existence check below finds
                                // it and skips the download.
                                if (sdUrl.contains(".jpg")) {
                                    File file = new File(
                                            GlobalParam.getStoragePath()
                                                    + sdUrl);
                                    sdUrl = sdUrl.replace(".jpg", ".jg");
                                    if (file.exists()) {
                                        file.renameTo(new File(
                                                GlobalParam.getStoragePath()
                                                        + sdUrl));
                                    }

                                }
                                ContentValues value = new ContentValues(8);
                                value.put("ad_id", banner.getId());
                                value.put("ad_name",
                                        banner.getBannerName());
                                value.put("action", banner.getAction());
                                value.put("action_params",
                                        banner.getActionParams());
                                value.put("image_sdurl", sdUrl);
                                value.put("image_neturl", imgUrl);
                                value.put("create_time",
                                        banner.getOverTime());
                                value.put("position", banner
                                        .getPosition());
                                values.add(value);
                                FlockerUtils.getOrCreateDir("/DockLock_Full/AD/");
                                File file = new File(
                                        GlobalParam.getStoragePath()
                                                + sdUrl);
                                if (!file.exists()) {
                                    Downloader.download(FLockerApp.appContext, imgUrl,
                                            GlobalParam.getStoragePath()
                                                    + sdUrl, 30000, 60000);
                                }
                            }
                        }
                    }
                    // The timestamp is written whenever the reply list was non-empty, even if
                    // every banner was filtered out and the insert array is empty.
                    SharedPreferences sp = FLockerApp.appContext
                            .getSharedPreferences(
                                    "default_shared_prefs",
                                    Context.MODE_PRIVATE);
                    sp.edit().putLong(
                            "key_pref_banner_updated",
                            System.currentTimeMillis()).commit();
                    ContentValues[] valuesArray = new ContentValues[values
                            .size()];
                    values.toArray(valuesArray);
                    // The position 1 rows are deleted just before the new rows go in, so those
                    // earlier rows are not kept beside the fresh set.
                    AdStore.deleteByPosition(FLockerApp.appContext, 1);
                    FLockerApp.appContext.getContentResolver().bulkInsert(
                            AdContract.contentUri, valuesArray);
                } else {
                    AdStore.deleteByPosition(FLockerApp.appContext, 1);
                }
                // This read runs after this reply's delete and insert; a null return leaves the
                // caller's list unchanged.
                List<AdInfo> adInfos = BannerManager.getInstance().getBannerList(1);
                if (adInfos != null) {
                    results.addAll(adInfos);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onException(final Exception e) {
    }

    @Override
    public final void onFailure(final Object resultObject) {
    }

}
