/*
 * Shows or hides the lockscreen password input using the caller's text, leaving skipNextResume
 * untouched. Showing enables the home key and reveals a hidden container with the text selected,
 * or blank when the text is null or empty. It then focuses the field and sends message 10000 to
 * the activity handler after 50 ms. Hiding disables the home key and, only while the container is
 * showing, clears and hides it and closes the soft keyboard.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telmerex.flocker.R;
import com.telmerex.lib.device2.HomeKeyHelper;

final class InputVisibilityTextRunnable implements Runnable {
	final LockscreenActivity activity;
	final boolean visible;
	final String text;

	InputVisibilityTextRunnable(LockscreenActivity activity, boolean visible, String text) {
	    this.activity = activity;
	    this.visible = visible;
	    this.text = text;
	}

	@Override
	public final void run() {
		try {
			if (visible) {
				HomeKeyHelper.enableHomeKey();
				View inputContainer = activity.findViewById(R.id.input_container);
				if (inputContainer != null && !inputContainer.isShown()) {
					inputContainer.setVisibility(View.VISIBLE);
					String password = text;
					if (TextUtils.isEmpty(password)) {
						activity.passwordField.setText("");
					} else {
						activity.passwordField.setText(password);
						activity.passwordField.selectAll();
					}
				}
				activity.passwordField.setFocusable(true);
				activity.passwordField.setFocusableInTouchMode(true);
				activity.passwordField.requestFocus();
				activity.handler.sendEmptyMessageDelayed(10000, 50);
			} else {
				HomeKeyHelper.disableHomeKey();
				View inputContainer = activity.findViewById(R.id.input_container);
				// The shown check means a repeated hide call does not touch the field or the input
				// method again.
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
