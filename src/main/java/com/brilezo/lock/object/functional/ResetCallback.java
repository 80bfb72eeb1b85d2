package com.brilezo.lock.object.functional;

import com.brilezo.lock.callback.TaskCallback;

/**
 * Dismisses the remind view once the task reports it has finished.
 */
final class ResetCallback implements TaskCallback {
	final QQMusicRemindView target;

	ResetCallback(QQMusicRemindView palqqmusicremindview) {
		target = palqqmusicremindview;
	}

	@Override
	public final void onFinished() {
		target.dismiss();
	}
}
