/*
 * Runs one tick of the update loop: it calls onUpdate, requests a redraw while fewer than two are
 * pending, and reposts itself after uiUpdatePeriod times the pending count (50 ms, then 100 ms
 * when frames lag) until running is false.
 */
package com.telmerex.lib.locker.view;

import com.telmerex.lib.log.FileLogger;

final class BaseViewUpdater implements Runnable {
	final BaseView view;
	BaseViewUpdater(BaseView base) {
		this.view = base;
	}

	@Override
	public final void run() {
		if (view.running) {
			try {
				if (view.controller != null) {
					view.controller.onUpdate();
				}
			} catch (Exception e) {
				FileLogger.warn(BaseView.LOG_TAG, "ViewController.onUpdate", e);
			}
			if (view.uiUpdateCount <= 1) {
				view.postInvalidate();
				view.uiUpdateCount++;
			}
			int uiUpdatePeriod = view.uiUpdatePeriod * view.uiUpdateCount;
			if (uiUpdatePeriod <= 0) {
				uiUpdatePeriod = view.uiUpdatePeriod;
			}
			view.handler.postDelayed(view.updateTask, uiUpdatePeriod);
		}
	}
};
