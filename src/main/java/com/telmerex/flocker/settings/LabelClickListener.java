/*
 * Opens the per-category scene list for a label when the label row on the detail page is clicked.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;

import com.telmerex.lib.log.PackageUtils;

final class LabelClickListener implements View.OnClickListener {

    final RecommendSceneTask parent;
    final String labelName;

    LabelClickListener(RecommendSceneTask parent, String labelName) {
        this.parent = parent;
        this.labelName = labelName;
    }

    @Override
    public final void onClick(View v) {
        // The label code is parsed from the fragment's imageUrl field; a result of 0 is skipped,
        // so the click then does nothing.
        int code = PackageUtils.toInt(parent.fragmentRef.get().imageUrl);
        if (code != 0) {
            Intent intent = new Intent(parent.fragmentRef.get().getActivity(),
                    ScenesPerCategoryActivity.class);
            // The extras carry the parsed code, the label name given to the constructor and
            // cursorType 7.
            intent.putExtra("labelCode", code);
            intent.putExtra("labelName", labelName);
            intent.putExtra("cursorType", 7);
            parent.fragmentRef.get().getActivity().startActivity(intent);
        }
    }
}
