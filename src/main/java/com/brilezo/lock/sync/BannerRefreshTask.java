/*
 * Scheduled callback that asks the shared BannerManager to fetch banners for position 2, printing
 * and swallowing any exception.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.task.TaskCallback;

final class BannerRefreshTask implements TaskCallback {
	@Override
	public final void onExecute() {
		try {
			final BannerManager manager;

			manager = BannerManager.getInstance();
			manager.requestBanners(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
