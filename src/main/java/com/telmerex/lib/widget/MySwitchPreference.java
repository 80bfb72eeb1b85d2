/*
 * A SwitchPreference that binds its own row background and switch widget. onBindView sets the
 * background by position, syncs the switch to the stored checked state, and attaches a listener
 * that asks the change listener before saving and flips the switch back on refusal. A click on a
 * preference with an intent starts that activity instead of toggling, and shows a toast if
 * starting it fails.
 */
package com.telmerex.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.telmerex.lib.R;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MySwitchPreference extends SwitchPreference {
    private int backgroundPosition;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A change that the preference's change listener refuses is turned back.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
                return;
            }
            // Persists and notifies through SwitchPreference.setChecked only after the change
            // listener has accepted the new value.
            setChecked(isChecked);
        }
    };
    private Method checkableMethod;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        MyPreference.setBackgroundForPosition(view.findViewById(R.id.preference_background), backgroundPosition);
        View checkableView = view.findViewById(R.id.switchWidget);
        if (checkableView != null && checkableView instanceof Checkable) {
            // A reused view may still carry another preference's listener.
            if (checkableView instanceof Switch)
                ((Switch) checkableView).setOnCheckedChangeListener(null);
            ((Checkable) checkableView).setChecked(isChecked());
            // Any exception from this reflective call is ignored, and binding continues.
            try {
                checkableMethod.invoke(this, checkableView);
            } catch (Exception e) {
            }
            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                final CharSequence onText = getSwitchTextOn();
                if (onText != null)
                    switchView.setTextOn(onText);
                final CharSequence offText = getSwitchTextOff();
                if (offText != null) {
                    switchView.setTextOff(offText);
                }
                // The listener is attached last, after setChecked above, so binding itself does
                // not report a change.
                switchView.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    @Override
    protected void onClick() {
        final Intent intent = getIntent();
        // With an intent set, a click opens it and never toggles the switch; without one, the
        // normal toggle runs.
        if (intent != null) {
            try {
                getContext().startActivity(intent);
            } catch (Throwable ex) {
                Toast.makeText(getContext(), "No activity found to handle intent: " + intent, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onClick();
        }
    }

    protected MySwitchPreference(Context context) {
        super(context);
    }

}
