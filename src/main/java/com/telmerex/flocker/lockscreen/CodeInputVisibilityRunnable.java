/*
 * Shows or hides the lockscreen's password input as a posted task. Showing enables the home key
 * and reveals the input container if it is hidden. It then fills the password field with the text
 * LockSettings stores for the given code, selected so typing replaces it, focuses the field and
 * sends message 10000 to the activity handler after 50 ms. Hiding disables the home key and, if
 * the container is showing, clears and hides it and dismisses the soft keyboard.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brilezo.lock.prefs.LockSettings;
import com.telmerex.flocker.R;
import com.telmerex.lib.device2.HomeKeyHelper;
import com.telmerex.lib.log.FileLogger;

final class CodeInputVisibilityRunnable implements Runnable {
	final LockscreenActivity activity;
	final boolean visible;
	final int code;

	CodeInputVisibilityRunnable(LockscreenActivity activity, boolean visible, int code) {
	    this.activity = activity;
	    this.visible = visible;
	    this.code = code;
	}

	@Override
	public final void run() {
		try {
			FileLogger.error("Zero", "showInput:" + visible);
			if (visible) {
				HomeKeyHelper.enableHomeKey();
				View inputContainer = activity.findViewById(R.id.input_container);
				if (inputContainer != null && !inputContainer.isShown()) {
					inputContainer.setVisibility(View.VISIBLE);
					// The stored text is only loaded when the container goes from hidden to shown,
					// so an already visible field keeps whatever the user has typed.
					LockSettings lockSettings = new LockSettings();
					String password = lockSettings.getItemText(code);
					lockSettings.close();
					if (!TextUtils.isEmpty(password)) {
						activity.passwordField.setText(password);
						activity.passwordField.selectAll();
					} else {
						activity.passwordField.setText("");
					}
				}
				activity.passwordField.setFocusable(true);
				activity.passwordField.setFocusableInTouchMode(true);
				activity.passwordField.requestFocus();
				activity.handler.sendEmptyMessageDelayed(10000, 50);
			} else {
				HomeKeyHelper.disableHomeKey();
				View inputContainer = activity.findViewById(R.id.input_container);
				if (inputContainer.isShown()) {
					activity.passwordField.setText("");
					inputContainer.setVisibility(View.GONE);
					activity.passwordField.clearFocus();
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
