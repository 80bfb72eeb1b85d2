package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.common.data.MessageStore;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * The asynchronous task to query the message count.
 */
final class ScenesCountTask extends TaskExecutor {
	private final WeakReference<ScenesGridActivity> activityRef;

	public ScenesCountTask(ScenesGridActivity activity) {
		activityRef = new WeakReference<ScenesGridActivity>(activity);
	}

	/**
	 * Falls back to 0 when the query throws, so a failed query hides the message button.
	 */
	private Integer queryCount() {
		Integer sum = 0;
		try {
			sum = MessageStore.getMessageCount(activityRef.get());
		} catch (Exception e) {
		}
		return sum;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryCount();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer sum = (Integer) result;
		// Skips the update if the task was cancelled or the activity or its button is gone.
		if (!isCancelled() && null != activityRef
				&& null != activityRef.get()
				&& null != activityRef.get().messageButton) {
			// the count is shown on the message button, which is hidden
			// when the count is zero
			activityRef.get().messageButton.setText(sum.toString());
			activityRef.get().messageButton
					.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
