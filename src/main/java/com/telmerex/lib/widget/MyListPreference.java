package com.telmerex.lib.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * A ListPreference whose selected entry can be read as an index or as the number its value holds.
 */
public class MyListPreference extends ListPreference {

    /** ListPreference's index of the entry clicked in its dialog; null where the platform has none. */
    final Field clickedIndexField;

    public MyListPreference(Context context) {
        this(context, null);
    }

    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        Field f = null;
        try {
            f = ListPreference.class.getDeclaredField("mClickedDialogEntryIndex");
            f.setAccessible(true);
        } catch (Exception e) {
            f = null;
        }
        clickedIndexField = f;
    }

    /** @return the index of the selected entry, -1 when none is */
    public int getSelectedIndex() {
        return findIndexOfValue(getValue());
    }

    /** @return the number the selected entry's value holds, -1 when none is selected */
    public int getSelectedValue() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
