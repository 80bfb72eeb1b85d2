/*
 * Callback that is handed a CEvent with the current gesture state and returns a boolean.
 */
package com.brilezo.lock.myview.callback;

public interface ITouchEventListener {
	public boolean onTouchEvent(CEvent evt);
}
