/*
 * Click handler for MyPreference. It first clears the unread mark, then gives the preference's own
 * click listener the first chance to handle the click. Otherwise it starts the preference's intent
 * and shows a toast if starting it throws.
 */
package com.telmerex.lib.widget;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast throws ClassCastException for any Preference that is not a MyPreference.
        MyPreference myPreference = (MyPreference) preference;
        if (myPreference.isUnread()) {
            myPreference.setUnread(false, true);
        }
        OnPreferenceClickListener listener = preference.getOnPreferenceClickListener();
        // When the listener returns true, the intent is never launched.
        if (listener != null && listener.onPreferenceClick(preference)) {
            return true;
        }

        Intent intent = preference.getIntent();
        if (intent != null) {
            try {
                preference.getContext().startActivity(intent);
            } catch (Throwable ex) {
                Toast.makeText(preference.getContext(),
                        "No activity found to handle intent: " + intent, Toast.LENGTH_SHORT).show();
            }
            // Returns true after a failed launch as well, so the click still counts as handled.
            return true;
        }

        // Returns false when there is no listener result and no intent, leaving the click
        // unhandled.
        return false;
    }
}
