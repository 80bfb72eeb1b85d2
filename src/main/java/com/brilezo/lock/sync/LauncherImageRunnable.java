/*
 * Background request for the launcher image. It reads the last stored image id from LogoStore,
 * sending "0" when none is stored, and asks HttpSender for a new image sized to the screen width.
 * The owning manager receives the result.
 */
package com.brilezo.lock.sync;

import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.LauncherImageResult;
import com.brilezo.lock.prefs.LogoStore;

final class LauncherImageRunnable implements Runnable {
	final LauncherImageManager owner;

	LauncherImageRunnable(LauncherImageManager launcherImageManager) {
		this.owner = launcherImageManager;
	}

	@Override
	public final void run() {
		String flag;
		LogoStore store;
		int width;

		store = new LogoStore(FLockerApp.appContext);
		flag = store.getLogoPath();
		store.close();

		width = PackageUtils.getScreenWidth(FLockerApp.appContext);
		HttpSender.getLauncherLogo(this.owner, LauncherImageResult.class,
				TextUtils.isEmpty(flag) ? "0" : flag, width);
	}
}
