/*
 * Callbacks through which each share target reports share and authorization outcomes.
 */
package com.telmerex.flocker.settings.share;

public interface ShareListener {
	public void onShareSuccess();
	public void onShareError(String message);
	public void onAuthorized();
	public void onAuthError(String message);
}
