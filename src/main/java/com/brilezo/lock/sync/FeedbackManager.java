/*
 * Single entry point for user feedback. sendFeedback queues a FeedbackCallback on the shared main
 * pool and does nothing when no pool exists. onSuccess shows a success toast and restarts the
 * reply check through ReplySync. Failures and exceptions from the request are ignored.
 */
package com.brilezo.lock.sync;

import android.content.res.Resources;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.brilezo.lock.config.GlobalParam;

public final class FeedbackManager implements ResultCallback {
	private static FeedbackManager sInstance = null;

	public static FeedbackManager getInstance() {
		if (sInstance == null) {
			sInstance = new FeedbackManager();
		}

		return sInstance;
	}

	public final void sendFeedback(String content, String contact) {
		if (GlobalParam.mainPool != null) {
			GlobalParam.mainPool.submit(null, null, new FeedbackCallback(this,
					content, contact));
		}
	}

	@Override
	public final void onSuccess(Object result) {
		try {
			Resources res = FLockerApp.appContext.getResources();
			String strResult = res.getString(R.string.send_feedback_success);
			DialogHelper.showToast(FLockerApp.appContext, strResult);
			ReplySync.refreshReplyCheck();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(Object result) {

	}

	@Override
	public final void onException(Exception e) {

	}
}
