/*
 * Pool job that requests recommended apps, or reports false with null at once when HttpSender sees
 * no network. isBusy lets TaskScheduler skip new requests while one runs or shortly after one
 * started.
 */
package com.brilezo.lock.sync;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.locker.api.dtd.app.AppPositionResult;

public final class PositionRequester implements TaskHandler {
	PositionCallback callback;

	public PositionRequester(PositionCallback positionCallback) {
		callback = positionCallback;
	}

	private boolean inProgress;
	private long lastRequestTime;

	@Override
	public final void handle(TaskArgs taskArgs) {
		inProgress= true;
		lastRequestTime = System.currentTimeMillis();
		PositionRequestCallback requestCallback = new PositionRequestCallback(
				this);
		Class mRes = AppPositionResult.class;
		try {
			if (HttpSender.isNetworkAvailable())
				HttpSender.getRecommendApps(requestCallback, mRes);
			else if (this.callback != null)
				this.callback.onPositionResult(false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.inProgress= false;
	}
	
	public final boolean isBusy(){
		// A request started at time t keeps this true until t plus 15000 ms: asked 10 s after t it
		// is true, after 20 s only while still in progress.
		return inProgress || (System.currentTimeMillis() - lastRequestTime < 15000);
	} 
}
