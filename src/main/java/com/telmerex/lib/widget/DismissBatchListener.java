/*
 * Runs each time a row-collapse animator ends. After the last outstanding collapse it reports
 * every queued position to the callback in one call. It then puts back the alpha, translation and
 * height of the collapsed rows so recycled views draw normally again.
 */
package com.telmerex.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewGroup;

import java.util.Collections;

final class DismissBatchListener extends AnimatorListenerAdapter {
    final SwipeDismissTouchListener listener;
    final int height;

    DismissBatchListener(SwipeDismissTouchListener listener, int height) {
        this.listener = listener;
        this.height = height;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onAnimationEnd(Animator animation) {
        // onTouch raises pendingCount once for each slide-out, so the batch is handled only when
        // the last running collapse finishes.
        --listener.pendingCount;
        if (listener.pendingCount == 0) {
            // No active animations, process all pending dismisses.
            Collections.sort(listener.pendingDismisses);

            // The array is filled after sorting, so positions reach onDismiss in PendingDismiss's
            // natural order.
            int[] dismissPositions = new int[listener.pendingDismisses.size()];
            for (int i = listener.pendingDismisses.size() - 1; i >= 0; i--) {
                dismissPositions[i] = listener.pendingDismisses.get(i).position;
            }
            // The callback runs before the views are reset, while they are still collapsed and
            // faded.
            listener.callback.onDismiss(listener.listView, dismissPositions);

            ViewGroup.LayoutParams lp;
            for (PendingDismiss pendingDismiss : listener.pendingDismisses) {
                // Reset view presentation
                pendingDismiss.view.setAlpha(1f);
                pendingDismiss.view.setTranslationX(0);
                lp = pendingDismiss.view.getLayoutParams();
                // height is the originalHeight that performDismiss read before it shrank the row.
                lp.height = height;
                pendingDismiss.view.setLayoutParams(lp);
            }

            // Emptying the queue lets the next batch start from nothing.
            listener.pendingDismisses.clear();
        }
    }
}
