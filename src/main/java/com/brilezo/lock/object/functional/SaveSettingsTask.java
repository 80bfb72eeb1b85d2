/*
 * Runs as a task that hands its key, value and extra strings, with the global page count, to
 * openShareSceneWithAuthor and then spins on Thread.yield for about 500 ms.
 */
package com.brilezo.lock.object.functional;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class SaveSettingsTask implements TaskHandler {

	final QQMusicRemindView owner;
	final String pathKey;
	final String pathValue;
	final String pathExtra;

	SaveSettingsTask(QQMusicRemindView owner, String pathKey, String pathValue,
			String pathExtra) {
		this.owner = owner;
		this.pathKey = pathKey;
		this.pathValue = pathValue;
		this.pathExtra = pathExtra;
	}

	@Override
	public final void handle(TaskArgs taskargs) {
		try {
			FlockerFunction.openShareSceneWithAuthor(FLockerApp.appContext,
					GlobalParam.pageCount, pathKey, pathValue, pathExtra);
			long time = System.currentTimeMillis();
			while (500L >= System.currentTimeMillis() - time) {
				Thread.yield();
			}
			return;
		} catch (Exception e) {
			return;
		} finally {
			// Runs whether the call returns or throws; an exception skips the wait.
			owner.saveDataNeedReset();
		}
	}
}
