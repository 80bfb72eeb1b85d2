/*
 * Checks a code entered on a PasswordPad against the saved prefs_code_setting value, dismissing
 * the overlay and reporting success to LockViewController on a match. onClear dismisses the
 * overlay without any check. After a mismatch the pad is reset only when a saved code exists, and
 * after any exception it is reset regardless.
 */
package com.brilezo.lock.scene;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.prefs.SceneCodeSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.widget.CodeInputListener;

final class PasswordSubmitWithCancelListener implements CodeInputListener {
	final LockViewController owner;
	final Intent intent;
	final PasswordPad view;

	PasswordSubmitWithCancelListener(LockViewController lockViewController, Intent intent, PasswordPad passwordPad) {
		this.owner = lockViewController;
		this.intent = intent;
		this.view = passwordPad;
	}

	@Override
	public final void onClear() {
		owner.dismissOverlay();
	}

	@Override
	public final void onInput(String input) {
		try {
			if (!TextUtils.isEmpty(input)) {
				SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
				String code = FlockerPreferences.getInstance(FLockerApp.appContext).getString("prefs_code_setting", null);
				if (input.equals(code)) {
					owner.dismissOverlay();
					LockViewController.onCheckSuccess(owner, this.intent);
				} else {
					if (code != null) {
						// A saved code shorter than 4 characters, such as 12, leaves the pad
						// untouched after a mismatch.
						if (code.length() >= 4) {
							view.reset();
						}
					}
				}
				sceneCodeSettings.close();
			}
		} catch (Exception e) {
			Log.e("PasswordSubmitListener", "Failed to check entered code", e);
			view.reset();
		}
	}
}
