/*
 * Opens ScenesPerCategoryActivity, titled with the scene_cates string and with cursorType 2, when
 * the footer button of TypedScenesFragment's all-scenes mode is clicked.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;

import com.telmerex.flocker.R;

/**
 * Handles the click that opens ScenesPerCategoryActivity.
 */
final class OpenCategoryListener implements View.OnClickListener {
    final TypedScenesFragment owner;

    OpenCategoryListener(TypedScenesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(owner.getActivity(),
                ScenesPerCategoryActivity.class);
        intent.putExtra("labelName", owner.getString(R.string.scene_cates));
        intent.putExtra("cursorType", 2);
        // Started through the fragment, so the fragment must still be attached.
        owner.startActivity(intent);
    }
}
