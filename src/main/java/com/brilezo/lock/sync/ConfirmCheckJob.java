/*
 * Background job that sends the user confirmation request once a scene-code flag passes a
 * threshold, the network is up and account data is present. The request goes through HttpSender
 * with the shared UserConfirmManager as its result callback, so that manager's onSuccess or
 * onFailure handles the answer. The inner catch logs account and request errors; the outer one
 * only sees errors from reading the settings.
 */
package com.brilezo.lock.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.diyshare.api.dtd.register.UserConfirmResult;
import com.brilezo.lock.device.TextCodec;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.prefs.AccountPrefs;
import com.brilezo.lock.prefs.SceneCodeSettings;

final class ConfirmCheckJob implements TaskHandler {
	final UserConfirmManager owner;

	ConfirmCheckJob(UserConfirmManager userConfirmManager) {
		this.owner = userConfirmManager;
	}

	@Override
	public final void handle(TaskArgs taskArgs) {
		try {
			SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(
					FLockerApp.appContext);
			// Settings are read and closed before any account work, and the job stops unless the
			// flag is above 3.
			int lockIndex = sceneCodeSettings.getFlagInt();
			sceneCodeSettings.close();
			if (lockIndex <= 3)
				return;
			try {
				AccountPrefs accountPrefs = new AccountPrefs(
						FLockerApp.appContext);
					Context context = FLockerApp.appContext;
					// Without a network the request is skipped, but the account prefs are still
					// flushed below.
					if (AppUtils.isNetworkConnected(context)) {
						String userId = accountPrefs
								.getUserId();
						if (TextUtils.isEmpty(userId)){
							return;
						}
						String serverUrl = accountPrefs.getServerUrl();
						if (TextUtils.isEmpty(serverUrl)){
							return;
						}
						UserConfirmManager manager = this.owner;
						// The digest is taken from the stored server URL decoded with the user id,
						// then trimmed; an empty id or URL returns early, which also skips the
						// flush.
						HttpSender.confirmUser(manager, userId, PackageUtils
								.digest(TextCodec.decode(serverUrl, "UTF-8", userId, userId).trim()),
								UserConfirmResult.class);
					}
					accountPrefs.flush();
			} catch (Exception innerException) {
				Log.w("ConfirmCheckJob", "User confirm check failed", innerException);
			}
		} catch (Exception outerException) {
			Log.w("ConfirmCheckJob", "Reading scene code settings failed", outerException);
		}
	}
}
