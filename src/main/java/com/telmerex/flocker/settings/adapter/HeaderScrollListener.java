/*
 * Fades a scene item's header as its inner comment list scrolls, writing shared fade state onto
 * the owning SceneCursorAdapter. onScrollStateChanged records the scroll state, and onScroll
 * ignores events while that state is idle. The fade threshold is computed once and then kept on
 * the adapter. From the first child's scroll offset, onScroll sets the same alpha on the header's
 * four text views and on the blur image.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.telmerex.flocker.R;

final class HeaderScrollListener implements OnScrollListener {

    final SceneCursorAdapter owner;
    final SceneViewHolder holder;

    HeaderScrollListener(SceneCursorAdapter aOwner, final SceneViewHolder aHolder) {
        owner = aOwner;
        holder = aHolder;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Nothing is computed until the list has laid out at least one child.
        if (view.getChildAt(0) == null || view.getChildAt(view.getChildCount() - 1) == null) {
            return;
        }

        // Events that arrive while idle, such as those during layout, are ignored, so fading only
        // follows real scrolling.
        if (owner.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }

        // The threshold is computed once and shared through the adapter: in header mode it is the
        // header height dimension, otherwise 30% of the first child's height, so a 400px child
        // gives 120.
        if (owner.scrollThreshold == 0) {
            if (owner.headerMode) {
                Resources re = owner.activity.getResources();
                owner.scrollThreshold = re
                        .getDimensionPixelOffset(R.dimen.scene_detail_header_height);
            } else {
                float height = view.getChildAt(0).getBottom() - view.getChildAt(0).getTop();
                owner.scrollThreshold = (int) (height * 0.3f);
            }
        }

        // This is how many pixels the first visible child has scrolled above the list top.
        owner.scrollY = -view.getChildAt(0).getTop();
        int alpha = 0;
        int textAlpha = 0;
        int visibility = View.VISIBLE;

        if (owner.scrollThreshold != 0) {
            // With a threshold of 120 and scrollY 60, alpha is 60*255/120 = 127; once the first
            // item has left the screen or scrollY passes 120, the fade is fully opaque.
            if (firstVisibleItem > 0 || owner.scrollY > owner.scrollThreshold) {
                alpha = 255;
                textAlpha = 255;
            } else {
                alpha = (int) (owner.scrollY * 255.0f / owner.scrollThreshold);
                textAlpha = (int) (owner.scrollY * 255.0f / owner.scrollThreshold);
            }
        }

        SceneCursorAdapter.setTextAlpha(holder.authorView, textAlpha);
        SceneCursorAdapter.setTextAlpha(holder.sizeView, textAlpha);
        SceneCursorAdapter.setTextAlpha(holder.timeView, textAlpha);
        SceneCursorAdapter.setTextAlpha(holder.commentCountView, textAlpha);
        // At alpha 0 the blur image is hidden outright rather than drawn fully transparent.
        if (alpha == 0) {
            visibility = View.INVISIBLE;
        }
        holder.blurView.setVisibility(visibility);
        holder.blurView.setAlpha(alpha);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        owner.scrollState = scrollState;
    }

}
