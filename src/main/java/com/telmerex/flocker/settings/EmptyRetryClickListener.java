/*
 * Tap handler on the empty view: only when checkRequirements returns false and the list mode is
 * neither 0 nor 1 does it switch to the loading state and call the fragment's onRetry.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.widget.EmptyStates;

final class EmptyRetryClickListener implements View.OnClickListener {
    final BaseListFragment fragment;

    EmptyRetryClickListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (!DialogHelper.checkRequirements(this.fragment.getActivity(), R.string.brilezo_scence_data_title, true, true) && this.fragment.listMode != 1 && this.fragment.listMode != 0) {
            this.fragment.showEmptyState(EmptyStates.LOADING, true);
            this.fragment.onRetry();
        }
    }
}
