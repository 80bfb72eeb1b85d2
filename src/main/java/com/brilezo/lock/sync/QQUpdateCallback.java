/*
 * Worker-pool job that requests update information from the server and delivers the reply to the
 * QQUpdateManager it was built with.
 */
package com.brilezo.lock.sync;

import com.telmerex.locker.api.dtd.GetQQUpdateInfoResult;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class QQUpdateCallback implements TaskHandler {
	final QQUpdateManager owner;

	QQUpdateCallback(QQUpdateManager qqUpdateManager) {
		this.owner = qqUpdateManager;
	}

	@Override
	public final void handle(TaskArgs args) {
		HttpSender.getUpdateQQInfo(this.owner, GetQQUpdateInfoResult.class);
	}
}
