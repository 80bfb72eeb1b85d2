/*
 * Background job for one banner position. When the network is up, it asks HttpSender for that
 * position's banner list and passes the owning BannerManager as the result callback. Any exception
 * is printed and swallowed, so a failed request never reaches the executor.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.locker.api.dtd.banner.GetBannersResult;

final class BannerDownloadRunnable implements Runnable {
	final BannerManager owner;
	final int position;

	BannerDownloadRunnable(BannerManager bannerManager, int position) {
		this.owner = bannerManager;
		this.position = position;
	}

	@Override
	public final void run() {
		try {
			if (!AppUtils.isNetworkAvailable(FLockerApp.appContext) || FLockerApp.appContext == null) {
				return;
			}

			// 初始化广告条目并下载所有广告图片
			HttpSender.getBanner(this.owner, this.position, GetBannersResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
