/*
 * Dismisses the owning view when its task callback runs.
 */
package com.brilezo.lock.object.functional;

import com.brilezo.lock.task.TaskCallback;

final class ResetCallback implements TaskCallback {
	final QQMusicRemindView target;

	ResetCallback(QQMusicRemindView palqqmusicremindview) {
		target = palqqmusicremindview;
	}

	@Override
	public final void onExecute() {
		target.dismiss();
	}
}
