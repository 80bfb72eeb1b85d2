/*
 * Loads one page of DIY widgets for a scene code on a background thread and hands the result to a
 * DiySceneDataCallback. That callback reads the cancelled flag and the listener from this object.
 * request starts a thread only when a listener is set and none is running. cancel only suppresses
 * delivery and does not stop the HTTP call.
 */
package com.brilezo.lock.diy;

import com.brilezo.lock.diyscence1.DiyWidgetListCallback;
import com.brilezo.lock.sync.HttpSender;
import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.flocker.common.DeviceConstants;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.locker.api.dtd.diy.GetWidgetListResult;

public final class DiySceneDataRequest implements Runnable {
	private int page;
	private int pageSize;
	private String sceneCode;
	private ResultCallback callback = new DiySceneDataCallback(this);
	DiyWidgetListCallback listener;
	private volatile boolean running;
	boolean cancelled;

	public final void clearListener() {
		this.listener = null;
	}

	public final synchronized void request(int page, String sceneCode, String logTag) {
		if (this.listener != null && !this.running) {
			FileLogger.debug("Zero", "DiySceneDataRequest -------------" + logTag);
			// A new request clears an earlier cancel.
			this.cancelled = false;
			// Page size is fixed at 50 per request.
			this.pageSize = 50;
			this.page = page;
			this.sceneCode = sceneCode;
			this.running = true;
			new Thread(this, "DiySceneDataRequest").start();
		}
	}

	public final void setListener(DiyWidgetListCallback listener) {
		this.listener = listener;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final boolean isRunning() {
		return this.running;
	}

	@Override
	public final void run() {
		this.running = true;
		try {
			HttpSender.listDiyWidgets(this.callback, this.page, this.pageSize,
					this.sceneCode, DeviceConstants.code14,
					GetWidgetListResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared after the call returns or throws, which allows the next request.
		this.running = false;
	}

}
