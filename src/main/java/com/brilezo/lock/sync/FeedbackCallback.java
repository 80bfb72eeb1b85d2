/*
 * Worker-pool job that sends one piece of user feedback. It reads the user id from AccountPrefs
 * and sends nothing when the id is empty. Otherwise it gathers the app name, a channel id and the
 * device manufacturer and model, and posts them through HttpSender with the FeedbackManager as
 * result callback. Exceptions are printed and swallowed, so the pool thread is never interrupted.
 */
package com.brilezo.lock.sync;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.locker.api.dtd.SendFeedbackResult;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.brilezo.lock.prefs.AccountPrefs;

final class FeedbackCallback implements TaskHandler {
	final FeedbackManager owner;
	final String content;
	final String contact;

	FeedbackCallback(FeedbackManager feedbackManager, String content,
			String contact) {
		this.owner = feedbackManager;
		this.content = content;
		this.contact = contact;
	}

	@Override
	public final void handle(TaskArgs args) {
		try {
			AccountPrefs prefs;
			String uid;
			String type;

			prefs = new AccountPrefs(FLockerApp.appContext);
			uid = prefs.getUserId();

			if (!TextUtils.isEmpty(uid)) {
				Resources res;
				String name;

				res = FLockerApp.appContext.getResources();
				name = res.getString(R.string.app_name);

				prefs.flush();

				try {
					int spid;
					String spidStr;

					spidStr = "2000206XXSPID^^^^VC,00";
					// The channel id is parsed from the part of the constant between index 1 and
					// its first "X".
					spid = PackageUtils.getChannelId(spidStr.substring(1,
							spidStr.indexOf("X")));

					// The device type joins manufacturer and model with an underscore.
					type = Build.MANUFACTURER + "_" + Build.MODEL;

					HttpSender.sendFeedback(owner, uid, name, content, contact,
							"3402", String.valueOf(spid), type,
							SendFeedbackResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
