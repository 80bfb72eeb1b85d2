/*
 * Closes the tip dialog on any button. The negative button also stores pref_show_tip as false with
 * a synchronous commit on the given preferences. Any failure is printed, so the click handler does
 * not throw.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class TipDismissClickListener implements DialogInterface.OnClickListener {
	final ScenesGridActivity activity;
	final SharedPreferences preferences;

	TipDismissClickListener(ScenesGridActivity activity,
			SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				preferences.edit()
						.putBoolean("pref_show_tip", false)
						.commit();
			}
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
