/*
 * Fetches and caches a single launcher image. requestLauncherImage runs LauncherImageRunnable on
 * the SceneLoader executor, and that runnable sends the stored image id to the server. onSuccess
 * saves the new id, end date, remote URL and local path in LogoStore and downloads the file when
 * it is absent. loadLauncherImage later reads the stored paths and decodes the local file at
 * screen size; when the file is missing it downloads it instead and returns null for that call.
 */
package com.brilezo.lock.sync;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.net.FileDownloader;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.DisplayOptions;
import com.telmerex.lib.graphics.ImageResizer;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.LauncherImageData;
import com.telmerex.locker.api.dtd.LauncherImageResult;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.LogoStore;

import java.io.File;

public final class LauncherImageManager implements ResultCallback {
	private static LauncherImageManager sInstance = null;

	public static LauncherImageManager getInstance() {
		if (sInstance == null) {
			sInstance = new LauncherImageManager();
		}

		return sInstance;
	}

	/**
	 * Only drops the instance; the next getInstance creates a new one.
	 */
	public static void reset() {
		sInstance = null;
	}

	public final void requestLauncherImage() {
		TaskExecutor.executeOnExecutor(SceneLoader.executor, new LauncherImageRunnable(this));
	}

	@Override
	public final void onSuccess(Object result) {
		try {
			if (!(result instanceof LauncherImageResult)) {
				return;
			}

			LauncherImageResult launcherImage = (LauncherImageResult) result;

			if (launcherImage != null) {
				LauncherImageData launcherImageData = launcherImage.getLauncherImage();

				if (launcherImageData != null) {
					String url = launcherImageData.getImageUrl();

					if (!TextUtils.isEmpty(url)) {
						String localUrl, filename;
						LogoStore store;

						store = new LogoStore(FLockerApp.appContext);
						// The id stored here is what LauncherImageRunnable sends back on the next
						// request.
						store.setLogoPath(launcherImageData.getId());
						store.setLogoTime(launcherImageData.getEndDate());
						store.setLogoAltPath(launcherImageData.getImageUrl());

						filename = url.substring(url.lastIndexOf("/") + 1, url.length());
						// The local path is the storage root plus "/DockLock_Full/logo/" plus the
						// last URL segment.
						localUrl = GlobalParam.getStoragePath() + "/DockLock_Full/logo/" + filename;

						store.setLogoThirdPath(localUrl);
						store.close();

						try {
							if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localUrl)) {
								File fileTest = new File(localUrl);

								if (!fileTest.exists()) {
									// On a false result the file is deleted, so the exists check
									// never treats a partial file as cached.
									if (!FileDownloader.download(FLockerApp.appContext, url, localUrl, 0, 0)) {
										fileTest.delete();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(Object result) {
		
	}

	@Override
	public final void onException(Exception e) {
		
	}

	/**
	 * Returns null when storage is unavailable, the file is missing, decoding fails or the bitmap
	 * is recycled. A missing file is downloaded from the stored remote URL so that a later call
	 * can decode it. Exceptions, such as a null stored path before any success, are printed and
	 * give null.
	 */
	public static final Bitmap loadLauncherImage(DisplayOptions options) {
		Bitmap output = null;

		try {
			if (FlockerUtils.isStorageAvailable()) {
				String path, aurl;
				LogoStore store;

				store = new LogoStore(FLockerApp.appContext);

				path = store.getLogoThirdPath();
				aurl = store.getLogoAltPath();

				store.close();

				File tempFile = new File(path);
				if (tempFile.exists()) {
					output = ImageResizer.decodeBitmapFromFile(path,
							PackageUtils.getScreenWidth(FLockerApp.appContext),
							PackageUtils.getScreenHeight(FLockerApp.appContext),
							options);

					if (output == null || output.isRecycled()) {
						output = null;
					}
				} else {
					if (!FileDownloader.download(FLockerApp.appContext, aurl, path, 0, 0)) {
						tempFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}
}
