package com.telmerex.lib.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A check box preference in the settings' style: the grouped preference layout of
 * {@link MyPreference}, with the check box as its widget.
 */
public class MyCheckboxPreference extends CheckBoxPreference {

    public MyCheckboxPreference(Context context) {
        this(context, null);
    }

    public MyCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(com.telmerex.lib.R.layout.preference);
    }
}
