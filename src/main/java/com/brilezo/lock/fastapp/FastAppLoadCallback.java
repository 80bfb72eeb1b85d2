/*
 * Pool task that builds a FastAppRenderer and sets it as the activity renderer's state; any
 * exception is swallowed, leaving the view blank.
 */
package com.brilezo.lock.fastapp;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;

final class FastAppLoadCallback implements TaskHandler {
	final FastAppActivity activity;

	FastAppLoadCallback(FastAppActivity activity){
		this.activity = activity;
	}

	@Override
	public final void handle(TaskArgs args) {
		try {
			FastAppRenderer fastAppRenderer = new FastAppRenderer(activity, activity);
			activity.renderer.setState(fastAppRenderer);
		} catch(Exception e){
		}
	}
}
