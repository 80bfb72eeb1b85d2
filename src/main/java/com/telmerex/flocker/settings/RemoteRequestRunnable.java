/*
 * Downloads remotePath to localPath through the application context when run, passing the fixed
 * values 30000 and 60000. The download runs on whatever thread executes this runnable.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.net.FileDownloader;

final class RemoteRequestRunnable implements Runnable {
	final SceneSettingActivity activity;
	final String remotePath;
	final String localPath;

	RemoteRequestRunnable(SceneSettingActivity activity, String remotePath,
			String localPath) {
		this.activity = activity;
		this.remotePath = remotePath;
		this.localPath = localPath;
	}

	@Override
	public final void run() {
		FileDownloader.download(FLockerApp.appContext, remotePath,
				localPath, 30000, 60000);
	}
}
