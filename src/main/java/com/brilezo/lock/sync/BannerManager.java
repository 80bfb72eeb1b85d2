/*
 * Keeps the locally cached banner ads for each position in step with the server and turns them
 * into bitmaps. requestBanners fetches a list on the shared SceneLoader executor. onSuccess then
 * replaces the stored rows for that position in AdStore and queues each image on a lazily created
 * MultiDownManager. Images are downloaded under a ".te" suffix and renamed to their final name in
 * onTaskFinished, so a file under its plain name is a finished one. getBannerList serves only rows
 * whose image is already on disk, and requestBoxBanner registers a repeating BannerRefreshTask
 * with TaskManager.
 */
package com.brilezo.lock.sync;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.common.data.AdStore;
import com.telmerex.flocker.common.provider.AdContract;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.ImageResizer;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.locker.api.dtd.banner.BannerData;
import com.telmerex.locker.api.dtd.banner.GetBannersResult;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.MultiDownManager;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.download.TaskCallback;
import com.brilezo.lock.task.ScheduledTask;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.NotificationStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BannerManager implements ResultCallback,
		TaskCallback, ProgressCallback {

	/**
	 * Lazily created single instance. getInstance takes no lock, and release clears the instance
	 * so the next call builds a fresh one.
	 */
	private static BannerManager sInstance = null;
	/**
	 * Shared downloader: downloadImage creates it on first need, and release stops it and drops
	 * it.
	 */
	public static MultiDownManager downloader;

	public static BannerManager getInstance() {
		if (sInstance == null) {
			sInstance = new BannerManager();
		}

		return sInstance;
	}

	public static void release() {
		try {
			if (downloader != null) {
				// The downloader is stopped before it is dropped, so pending tasks do not keep
				// running after release.
				downloader.stopAndDelete();
				downloader = null;
			}
			sInstance = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Returns silently without a context or network. Otherwise the fetch runs off the calling
	 * thread, and its result comes back through onSuccess.
	 */
	public final void requestBanners(final int position) {
		if (FLockerApp.appContext == null) return;
		if (!AppUtils.isNetworkAvailable(FLockerApp.appContext)) return;
		TaskExecutor.executeOnExecutor(SceneLoader.executor, new BannerDownloadRunnable(this, position));
	}

	/**
	 * The sample size comes from the file's length in bytes, not from the requested size; width
	 * and height only decide whether sampling is used at all. Example: a 100000-byte file is at
	 * least 51200 and under 307200, so inSampleSize is 4 and each side decodes at about a quarter.
	 * If either size is not positive, options stays null and the full image is decoded. A missing
	 * file, unreadable bounds or an OutOfMemoryError gives null.
	 */
	private static Bitmap decodeSampledBitmap(String path, int width, int height) {
		File imgFile = FlockerUtils.getDiyFile(path);
		Bitmap bitmap = null;
		BitmapFactory.Options options = null;

		if (imgFile != null) {

			if ((width > 0) && (height > 0)) {
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgFile.getPath(), options);

				int imgHeight = options.outHeight;
				int imgWidth = options.outWidth;

				// A bounds pass that fails leaves negative dimensions, and then nothing is
				// decoded.
				if ((imgHeight < 0) || (imgWidth < 0))
					return bitmap;

				// Calculate inSampleSize
				int sampleSize = 1;

				if (path != null && path.length() > 0) {
					File imgtest = imgFile;
					sampleSize = imgtest.length() < 20480 ? 1 : imgtest
							.length() < 51200 ? 2 : imgtest.length() < 307200 ? 4
							: imgtest.length() < 819200 ? 6 : imgtest.length() < 1048576 ? 8 : 10;
				}

				options.inSampleSize = sampleSize;
				// The second pass must clear inJustDecodeBounds; otherwise decodeFile would again
				// return only dimensions and no pixels.
				options.inJustDecodeBounds = false;
				options.inInputShareable = true;
				options.inPurgeable = true;
			}

			try {
				bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Chooses one of three sources: the cached file when it exists, the bundled banner_locker
	 * drawable for ad id 0, or else a download, returning null so that a later call can find the
	 * file. The target is the short screen side by 300, both scaled by widthScale. Without storage
	 * only the id-0 fallback applies, and it is decoded at unscaled size.
	 */
	public final Bitmap loadBannerBitmap(AdInfo adInfo) {
		Bitmap output = null;

		if (FlockerUtils.isStorageAvailable()) {
			String path = adInfo.getImageSdUrl();
			File src = FlockerUtils.getDiyFile(path);

			if (src != null && src.exists()) {
				output = decodeSampledBitmap(path,
						(int) (GlobalParam.shortSide * GlobalParam.widthScale),
						(int) (300 * GlobalParam.widthScale));
			} else if (adInfo.getAdId() == 0 && FLockerApp.appContext != null) {
				output = ImageResizer
						.decodeBitmapFromResource(
								FLockerApp.appContext.getResources(),
								R.drawable.banner_locker,
								(int) (GlobalParam.shortSide * GlobalParam.widthScale),
								(int) (300 * GlobalParam.widthScale),
								null, false);
			} else {
				downloadImage(adInfo.getImageSdUrl(), adInfo.getImageNetUrl());
			}
		} else {
			if (adInfo.getAdId() == 0 && FLockerApp.appContext != null) {
				output = ImageResizer
						.decodeBitmapFromResource(
								FLockerApp.appContext.getResources(),
								R.drawable.banner_locker,
								GlobalParam.shortSide, 300, null, false);
			}
		}

		return output;
	}

	@Override
	public final void onSuccess(Object result) {
		try {
			if (!(result instanceof BaseResult)) {
				return;
			}

			Gson gson;
			GetBannersResult bannersResult;

			gson = new Gson();
			// Serializing and re-parsing with Gson rebuilds the reply as a GetBannersResult,
			// whatever BaseResult subclass arrived.
			bannersResult = gson.fromJson((gson.toJson(result)), GetBannersResult.class);

			if (bannersResult != null) {
				if (FLockerApp.appContext == null) return;
				List<BannerData> datas;
				List<ContentValues> cvalue;
				ContentValues[] values;
				int position;

				datas = bannersResult.getBannerList();
				position = bannersResult.getPosition();

				NotificationStore store = new NotificationStore(FLockerApp.appContext);
				// Position 1 stamps notify time G and every other position stamps H;
				// requestBoxBanner reads G to time its first run.
				if (position == 1)
					store.setNotifyTimeG(System.currentTimeMillis());
				else
					store.setNotifyTimeH(System.currentTimeMillis());
				store.close();

				if (datas.size() > 0) {
					cvalue = new ArrayList<ContentValues>();

					for (BannerData data : datas) {
						// Only actions up to 9 and action 10000 are kept
						if (data.getAction() > 9 && data.getAction() != 10000) continue;
						String url = data.getImageUrl();

						if (!TextUtils.isEmpty(url)) {
							String filename, sdUrl;

							filename = url.substring(url.lastIndexOf("/") + 1, url.length());
							sdUrl = "/DockLock_Full/AD/" + filename;

							ContentValues value = new ContentValues();
							value.put("ad_id", data.getId());
							value.put("ad_name", data.getBannerName());
							value.put("action", data.getAction());
							value.put("action_params", data.getActionParams());
							value.put("image_sdurl", sdUrl);
							value.put("image_neturl", url);
							value.put("create_time", data.getOverTime());
							value.put("position", data.getPosition());
							cvalue.add(value);

							downloadImage(sdUrl, url);
						}
					}

					values = new ContentValues[cvalue.size()];
					cvalue.toArray(values);

					// Old rows for the position are deleted before the bulk insert, so the table
					// holds exactly this reply. An empty list only clears the position.
					AdStore.deleteByPosition(FLockerApp.appContext, position);
					FLockerApp.appContext.getContentResolver().bulkInsert(AdContract.contentUri, values);
				} else {
					AdStore.deleteByPosition(FLockerApp.appContext, position);
				}

				bannersResult.setBannerList(null);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public final void onFailure(Object result) {
		
	}

	@Override
	public final void onException(Exception e) {
		
	}

	/**
	 * Splits sdUrl at its last slash: "/DockLock_Full/AD/b.jpg" gives directory
	 * "/DockLock_Full/AD" and name "b.jpg". No download is queued when the final file already
	 * exists. An sdUrl without a slash makes substring throw, and the catch swallows it.
	 */
	public final void downloadImage(String sdUrl, String netUrl) {
		try {
			if (!TextUtils.isEmpty(netUrl)) {
				File saveDir;
				String dirPath, imageName;

				dirPath = sdUrl.substring(0, sdUrl.lastIndexOf("/"));
				imageName = sdUrl.substring(sdUrl.lastIndexOf("/") + 1,
						sdUrl.length());

				saveDir = FlockerUtils.getOrCreateDir(dirPath);

				if (!(new File(saveDir, imageName)).exists()) {
					if (downloader == null) {
						downloader = new MultiDownManager();
					}

					// The task writes to the name plus ".te", so a partial file never carries the
					// name that loadBannerBitmap and ensureImageCached look for.
					imageName = imageName + ".te";
					DownloadRequest request;
					File file;

					file = new File(saveDir, imageName);
					request = new DownloadRequest();
					request.key = netUrl;
					request.filePath = file.getAbsolutePath();
					request.listener = this;

					downloader.addTask(request);
					downloader.setListener(this);
					downloader.startDownloading();
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public final void onProgress(DownloadRequest task, long progress, long filesize) {

	}

	@Override
	public final void onTaskFinished(DownloadRequest task, boolean success,
			boolean serverBytesSmaller) {
		if (success) {
			try {
				File file = new File(task.filePath);
				String path = file.getAbsolutePath();
				path = path.substring(0, path.lastIndexOf("."));
				if (file.exists()) {
					File dst = new File(path);
					file.renameTo(dst);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * When there are no rows, a fetch starts only if the network is up, mode is 0 or restrictedD
	 * is set, and the position is not 3; the method then returns null, and data appears on a later
	 * call. Otherwise only ads with a cached image are returned, which can be an empty list.
	 */
	public final List<AdInfo> getBannerList(int position) {
		List<AdInfo> items = AdStore.queryByPosition(FLockerApp.appContext,
				position);

		if ((items == null) || (items.size() == 0)) {
			if(AppUtils.isNetworkAvailable(FLockerApp.appContext) && (AppFeatures.mode == 0 || AppFeatures.restrictedD) && position != 3){
				requestBanners(position);
			}
			return null;
		} else {
			List<AdInfo> adInfos = new ArrayList<AdInfo>();

			for (AdInfo adInfo : items) {
				if (ensureImageCached(adInfo)) {
					adInfos.add(adInfo);
				}
			}

			items.clear();

			return adInfos;
		}

	}

	/**
	 * True only when storage is available and the image file exists. A missing file starts its
	 * download and counts as not ready.
	 */
	private boolean ensureImageCached(AdInfo info) {
		if (FlockerUtils.isStorageAvailable()) {
			File file = FlockerUtils.getDiyFile(info.getImageSdUrl());

			if (file == null || !file.exists()) {
				downloadImage(info.getImageSdUrl(), info.getImageNetUrl());
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Registers the "getBoxBanner" task only if TaskManager does not already hold it. The first
	 * delay is whatever remains of the interval since the stored G time, floored at zero: an
	 * interval of 3600000 ms and a fetch 1000000 ms ago give 2600 seconds. With no stored time,
	 * the delay is 3 plus PackageUtils.randomInt(10) seconds.
	 */
	public static void requestBoxBanner() {
		if (TaskManager.getInstance().findTask("getBoxBanner") == null) {
			ScheduledTask task = new ScheduledTask("getBoxBanner");
			task.setRepeating(true);
			task.reset();

			NotificationStore store = new NotificationStore(
					FLockerApp.appContext);

			long currentTime = System.currentTimeMillis();
			long createTime = store.getNotifyTimeG();
			store.close();
			if (createTime != 0) {
				long delta = task.getIntervalMillis() - (currentTime - createTime);
				delta = delta >= 0 ? delta : 0;

				task.setDelaySeconds((int) (delta / 1000));
			} else {
				task.setDelaySeconds(3 + PackageUtils.randomInt(10));
			}

			task.save();
			TaskManager.getInstance().addTask(task, new BannerRefreshTask());
		}
	}
}
