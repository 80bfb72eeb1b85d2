package com.telmerex.flocker.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the label row of DiyUploadActivity in step with the label field: after each edit the
 * label views named in the text are shown selected, the others not.
 */
final class LabelTextWatcher implements TextWatcher {
    final DiyUploadActivity activity;

    LabelTextWatcher(DiyUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        DiyUploadActivity.resetLabels(activity, s.toString());
    }
}
