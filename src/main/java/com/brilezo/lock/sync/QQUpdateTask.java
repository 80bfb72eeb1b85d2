/*
 * Scheduled callback for the update check. It skips the check when the widget type is 0; otherwise
 * it submits a QQUpdateCallback to the main pool when one exists. Any exception is printed and
 * swallowed.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.task.TaskCallback;

final class QQUpdateTask implements TaskCallback {
	final QQUpdateManager manager;

	QQUpdateTask(QQUpdateManager qqUpdateManager) {
		this.manager = qqUpdateManager;
	}

	@Override
	public final void onExecute() {
		int type = FlockerUtils.getWidgetType(FLockerApp.appContext);

		if (type == 0)
			return;

		QQUpdateManager manager = this.manager;

		try {
			if (GlobalParam.mainPool != null) {
				GlobalParam.mainPool.submit(null, null,
						new QQUpdateCallback(manager));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
