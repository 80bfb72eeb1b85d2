/*
 * Task callback that restarts the existing sub-active confirmation task, or schedules a new one
 * when none exists, printing any exception.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.task.TaskCallback;

final class ConfirmRetryCallback implements TaskCallback {
	final ActivationManager owner;

	ConfirmRetryCallback(ActivationManager activationManager) {
		owner = activationManager;
	}

	@Override
	public final void onExecute() {
		try {
			UserConfirmManager.resumeSubActiveConfirm();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
