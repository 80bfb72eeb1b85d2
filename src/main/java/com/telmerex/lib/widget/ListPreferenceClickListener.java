/*
 * Handles a tap on a list dialog item. It writes the tapped index into the preference's
 * clicked-index field by reflection, treats the tap as a positive-button confirmation, and then
 * closes the dialog.
 */
package com.telmerex.lib.widget;

import android.content.DialogInterface;

final class ListPreferenceClickListener implements DialogInterface.OnClickListener {
    final MyListPreference preference;

    ListPreferenceClickListener(final MyListPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            preference.clickedIndexField.set(preference, which);
        } catch (IllegalAccessException e) {
            // ignore
        }
        preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
