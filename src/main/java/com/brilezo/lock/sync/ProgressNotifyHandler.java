/*
 * Main-thread handler that drives the update download notification held by ProgressNotifier,
 * posted under id 201020129. ProgressPoller sends percent updates; below 100 they redraw the
 * progress layout, and from 100 they stop polling and turn the notification into a completed one
 * whose tap opens the downloaded APK for install. The other two message codes cancel the
 * notification, one of them also calling notifyCompleted.
 */
package com.brilezo.lock.sync;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.DownloadStats;

import java.io.File;

final class ProgressNotifyHandler extends Handler {
	final ProgressNotifier owner;

	ProgressNotifyHandler(ProgressNotifier notifier) {
		owner = notifier;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			switch (message.what) {
			// Cancels the progress notification when a manager exists, then lets the notifier
			// report completion; errors here are printed and do not reach the outer catch.
			case 9875622:
				try {
					if (owner.manager != null) {
						owner.manager.cancel(201020129);
					}
					owner.notifyCompleted();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 32165412:
				if (owner.notification != null) {
					// arg1 is the percent computed by ProgressPoller, e.g. 25 for a quarter of the
					// total.
					int mProgress = message.arg1;
					if (mProgress < 100) {
						// 每次进度刷新更新可展开式通知中文本和进度
						RemoteViews views = owner.notification.contentView;
						views.setTextViewText(R.id.download_progress_precentage,
								mProgress + "%");
						views.setProgressBar(R.id.download_progress_bar, 100,
								mProgress, false);
					} else {
						// 进度达到100后，将通知设为已完成状态
						try {
							owner.stopPolling();
							// The assignment replaces any earlier flags, so the completed
							// notification is cancelled when tapped; dropping the custom view
							// removes the progress layout.
							owner.notification.flags = Notification.FLAG_AUTO_CANCEL;
							owner.notification.contentView = null;
							if (FlockerPreferences
									.isDeepNightEnabled(FLockerApp.appContext)
									|| !GlobalParam.isWallpaperSet) {
								owner.notification.defaults |= Notification.DEFAULT_SOUND;
							}
							File outputFile = new File(
									FlockerUtils.getQQUpdatePath());

							Intent iTntent = new Intent();
							iTntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							iTntent.setAction(Intent.ACTION_VIEW);
							iTntent.setDataAndType(Uri.fromFile(outputFile),
									"application/vnd.android.package-archive");
							// A missing APK file sets the stored download state back to 0, but the
							// install intent is still built.
							if(!outputFile.exists())
							{
								DownloadStats ds = new DownloadStats(FLockerApp.appContext);
								ds.setState(0);
								ds.flush();
							}
							// 点击通知时安装下载的APK
							PendingIntent contentIntent = PendingIntent
									.getActivity(
											FLockerApp.appContext,
											0,
											iTntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							owner.notification
									.setLatestEventInfo(FLockerApp.appContext,
											FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.download_complete),
											FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.download_complete_install_tips),
											contentIntent);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// Runs after both branches, so each progress step and the completed state are
					// posted under the same id, replacing the previous notification.
					try {
						if (owner.manager != null)
							owner.manager
									.notify(201020129,
											owner.notification);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			case 201020129:
				owner.manager.cancel(201020129);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
