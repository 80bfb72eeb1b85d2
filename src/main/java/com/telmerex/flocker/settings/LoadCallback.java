/*
 * Applies a data task's outcome to the fragment, and both paths first clear its loading flag. On
 * success, mode 2 reloads the page counters from shared preferences and may update the footer,
 * mode 5 or above calls onDataRefreshed, and other modes stop there. On error, the result code is
 * mapped to an empty-view state, the list scrolls back a little, and any pending refresh is
 * completed.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.util.Log;

import com.brilezo.lock.sync.ResultCode;
import com.brilezo.lock.sync.TaskListener;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.widget.EmptyStates;

final class LoadCallback implements TaskListener {
    final BaseListFragment fragment;

    LoadCallback(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete() {
        this.fragment.loading = false;
        if (this.fragment.listMode == 2) {
            try {
                // When the keys are absent, both default to 1, so updateFooter is skipped; pageNum
                // 4 with pageNo 2, for example, lets the footer expand if hasMorePages allows it.
                this.fragment.pageNum = this.fragment.getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).getInt("key_pref_all_pages_num", 1);
                this.fragment.pageNo = this.fragment.getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).getInt("key_pref_all_pages_current", 1);
                if (AppFeatures.debugLog) {
                    Log.d("FL.App", "onSuccess: mPageNum=" + this.fragment.pageNum + ",mPageNo=" + this.fragment.pageNo);
                }
                if (this.fragment.pageNum > 1) {
                    this.fragment.updateFooter();
                }
            } catch (Exception e1) {
            }
        } else if (this.fragment.listMode >= 5) {
            this.fragment.onDataRefreshed();
        }
    }

    @Override
    public final void onError(Enum code) {
        this.fragment.loading = false;
        try {
            // Not-connected maps to NO_NETWORK, no-data to NO_DATA, and every other code to
            // LOAD_ERROR.
            if (code == ResultCode.ERROR_NET_NOT_CON) {
                this.fragment.showEmptyState(EmptyStates.NO_NETWORK, false);
            } else if (code == ResultCode.ERROR_NO_DATA) {
                this.fragment.showEmptyState(EmptyStates.NO_DATA, false);
            } else {
                this.fragment.showEmptyState(EmptyStates.LOAD_ERROR, false);
            }
            // Scrolls to three rows above the last visible one, for example from position 20 back
            // to 17.
            this.fragment.listView.smoothScrollToPosition(this.fragment.listView.getLastVisiblePosition() - 3);
            if (this.fragment.listView != null && this.fragment.pendingScrollToTop) {
                this.fragment.listView.refreshComplete();
                this.fragment.pendingScrollToTop = false;
            }
        } catch (Exception e) {
        }
    }
}
