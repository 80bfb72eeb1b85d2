/*
 * Runs once after the resolver panel lays out, then passes the panel view and the selected row's
 * view to ResolverActivity.onLayoutReady. On devices where DeviceUtils.isHtcVelocity() is true, it
 * first computes the static selectedTop and listBottom from a fixed 960-pixel height instead of
 * relying on measured positions.
 */
package com.telmerex.lib.app.home;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.telmerex.lib.device.DeviceUtils;

/**
 * 监听resolver 布局的监听器
 *
 */
final class ResolverLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ResolverActivity activity;
    ResolverLayoutListener(ResolverActivity resolverActivity) {
        activity = resolverActivity;
    }
    @Override
    public final void onGlobalLayout() {
        // The listener removes itself first, so later layout passes do not call onLayoutReady
        // again.
        activity.resolverPanel.mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int[] pos = new int[2];
        activity.listContainer.getLocationOnScreen(pos);
        if (DeviceUtils.isHtcVelocity()) {
            Rect vr = new Rect();
            try {
                // If this throws, vr stays all zeros, and vr.top counts as 0 below.
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(vr);
            } catch (NullPointerException e) {
            }

            int ph = 960;
            // For example, with vr.top 38, visible rows 0 to 4, itemHeight 80 and a panel height
            // of 300: extra = 960 − 38 − 320 − 400 = 202, listTop = 201, selectedTop for index 2 =
            // 361, and listBottom = 201 + 5 × 80 = 601.
            int extra = ph - vr.top
                    - (activity.resolverList.getLastVisiblePosition() - activity.resolverList
                            .getFirstVisiblePosition()) * ResolverActivity.itemHeight
                    - (100 + activity.resolverPanel.mView.getMeasuredHeight());
            int listTop = 100 + extra / 2;
            ResolverActivity.selectedTop = listTop
                    + (activity.selectedIndex - activity.resolverList
                            .getFirstVisiblePosition()) * ResolverActivity.itemHeight;
            ResolverActivity.listBottom = listTop
                    + (activity.resolverList.getLastVisiblePosition()
                            - activity.resolverList
                                    .getFirstVisiblePosition() + 1)
                    * ResolverActivity.itemHeight;
        }
        // The child index is relative to the first visible row, so a selected row that has
        // scrolled off screen yields null.
        ResolverActivity.onLayoutReady(activity, activity.resolverPanel.mView, activity.mAlert
                .getListView().getChildAt(activity.selectedIndex
                        - activity.mAlert.getListView().getFirstVisiblePosition()));
    }
}
