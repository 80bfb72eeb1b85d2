/*
 * Receives position results: true with the result, or false with null.
 */
package com.brilezo.lock.sync;

import com.telmerex.locker.api.dtd.app.AppPositionResult;

public interface PositionCallback {
	public void onPositionResult(boolean result, AppPositionResult response);
}
