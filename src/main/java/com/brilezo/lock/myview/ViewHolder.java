/*
 * Holds a choice row's views, cached in the row's tag by DialogChoiceAdapter.
 */
package com.brilezo.lock.myview;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
    public CheckBox mCheckBox;
    public TextView mTextView;
}
