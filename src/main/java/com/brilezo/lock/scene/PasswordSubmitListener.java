/*
 * Checks a pattern entered on FigureCodeView against the code saved under prefs_code_setting. On a
 * match it dismisses the overlay and reports success to LockViewController with the stored Intent.
 * On a mismatch, or if the check throws, it plays the view's error effect. Empty input is ignored,
 * and onClear does nothing.
 */
package com.brilezo.lock.scene;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.prefs.SceneCodeSettings;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.settings.widget.CodeInputListener;
import com.telmerex.lib.log.FileLogger;

final class PasswordSubmitListener implements CodeInputListener {
	final LockViewController owner;
	final Intent intent;
	final FigureCodeView view;

	PasswordSubmitListener(LockViewController lockViewController, Intent intent, FigureCodeView figureCodeView) {
		this.owner = lockViewController;
		this.intent = intent;
		this.view = figureCodeView;
	}

	@Override
	public final void onClear() {
	}

	@Override
	public final void onInput(String input) {
		try {
			if (!TextUtils.isEmpty(input)) {
				SceneCodeSettings sceneCodeSettings = new SceneCodeSettings(FLockerApp.appContext);
				String code = FlockerPreferences.getInstance(FLockerApp.appContext).getString("prefs_code_setting", null);
				// equals is called on the input, so a missing saved code (null) counts as a
				// mismatch and triggers the error effect.
				if (input.equals(code)) {
					owner.dismissOverlay();
					LockViewController.onCheckSuccess(owner, this.intent);
				} else {
					if (AppFeatures.debugLog) {
						FileLogger.debug("FL.LockViewController", "your input code does not match the saved code");
					}
					view.playErrorEffect();
				}
				sceneCodeSettings.close();
			}
		} catch (Exception e) {
			Log.e("FL.LockViewController", "failed to check the input code", e);
			view.playErrorEffect();
		}
	}
}
