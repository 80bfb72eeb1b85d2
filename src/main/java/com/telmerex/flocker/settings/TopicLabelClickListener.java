/*
 * Starts ScenesPerCategoryActivity with the label's code, name and cursorType 6, then reports the
 * label code through StatisticsReporter.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;

import com.brilezo.lock.stats.StatisticsReporter;

/**
 * Opens the scenes of the clicked topic label.
 */
final class TopicLabelClickListener implements View.OnClickListener {
    final int labelCode;
    final String labelName;
    /**
     * The task is kept rather than the fragment, so the activity is looked up through the task's
     * weak fragment reference only when a click happens.
     */
    final ThumbnailLoadTask parent;

    TopicLabelClickListener(final ThumbnailLoadTask parent, int code, String name) {
        this.parent = parent;
        labelCode = code;
        labelName = name;
    }

    @Override
    public final void onClick(View view) {
        final Intent intent = new Intent(parent.fragmentRef.get().getActivity(),
                ScenesPerCategoryActivity.class);
        intent.putExtra("labelCode", labelCode);
        intent.putExtra("labelName", labelName);
        intent.putExtra("cursorType", 6);
        parent.fragmentRef.get().getActivity().startActivity(intent);
        StatisticsReporter.reportLabel(labelCode);
    }
}
