/*
 * Switches the search screen between history and results as the text changes: empty text loads the
 * history cursor and hides the result list, other text shows the results and has the activity
 * query history for the keyword. Both cases hide the fragment container.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.telmerex.flocker.common.provider.HotKeyColumns;

final class SearchTextWatcher implements TextWatcher {
    final SceneSearchActivity activity;

    SearchTextWatcher(SceneSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            final String keyword = activity.searchEdit.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                // History rows are those with key_type 1, most used first by key_times.
                Cursor cursor = activity.getContentResolver().query(HotKeyColumns.contentUri,
                        activity.projection, "key_type=?",
                        new String[]{"1"}, "key_times DESC ");
                activity.clearButton.setVisibility(View.GONE);
                // changeCursor swaps in the new cursor and closes the old one, so repeated
                // empty-text changes do not leave earlier cursors open.
                activity.historyAdapter.changeCursor(cursor);
                activity.historyLayout.setVisibility(View.VISIBLE);
                activity.resultList.setVisibility(View.GONE);
            } else {
                activity.clearButton.setVisibility(View.VISIBLE);
                activity.historyLayout.setVisibility(View.GONE);
                activity.resultList.setVisibility(View.VISIBLE);
                activity.queryHistory(keyword);
            }
            activity.fragmentContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure, such as a missing view, is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
