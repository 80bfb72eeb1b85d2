/*
 * Result callback for the recommended-apps request made by PositionRequester. Exceptions and
 * failures report false with null to the requester's callback; a success cancels the temporary
 * retry task, stores the result as JSON and reports true.
 */
package com.brilezo.lock.sync;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.ReappStore;
import com.telmerex.locker.api.dtd.app.AppPositionResult;

final class PositionRequestCallback implements ResultCallback {
	final PositionRequester owner;

	PositionRequestCallback(PositionRequester requester) {
		owner = requester;
	}

	@Override
	public final void onException(Exception exception) {
		try {
			if (owner.callback != null)
				owner.callback.onPositionResult(false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onSuccess(Object response) {
		try {
			// Cancelling the temporary task stops its retries once any success arrives, even one
			// of an unexpected type.
			Task task = TaskManager.getInstance().findTask("task_request_temp_reapp_data");
			if (task != null) {
				task.cancel();
			}
			if (response instanceof AppPositionResult) {
				AppPositionResult result = (AppPositionResult) response;
				String json = new Gson().toJson(result);
				ReappStore reappStore = new ReappStore(FLockerApp.appContext);
				// The JSON is saved with the current time before the callback runs; a success that
				// is not an AppPositionResult reaches no callback.
				reappStore.save(System.currentTimeMillis(), json);
				reappStore.flush();
				if (owner.callback != null) {
					owner.callback.onPositionResult(true, result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Object response) {
		try {
			if (owner.callback != null)
				owner.callback.onPositionResult(false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
