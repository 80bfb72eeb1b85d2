package com.telmerex.flocker.settings;

import android.text.TextUtils;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.telmerex.flocker.settings.function.DialogHelper;

/**
 * A tap on one label of DiyUploadActivity's label row: a selected label is taken out of the label
 * field, another one is added to it (at most 3). The field's LabelTextWatcher then marks the row.
 */
final class UploadLabelClickListener implements android.view.View.OnClickListener {
    final DiyUploadActivity activity;
    final int index;

    UploadLabelClickListener(DiyUploadActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(android.view.View v) {
        String name = ((TextView) v).getText().toString();
        String label = activity.labelEdit.getText().toString().replace("，", ",").trim();
        if (activity.labelSelected[index]) {
            activity.labelEdit.setText(DiyUploadActivity.removeLabel(label, label.split(","), name));
        } else if (TextUtils.isEmpty(label)) {
            activity.labelEdit.setText(name);
        } else if (activity.selectedLabelCount >= 3) {
            DialogHelper.showToast(activity, activity.getString(R.string.diy_upload_label_show_max, 3));
        } else {
            activity.labelEdit.setText(label + "," + name);
        }
    }
}
