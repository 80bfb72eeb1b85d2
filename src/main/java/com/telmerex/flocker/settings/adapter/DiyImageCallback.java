/*
 * Connects the image loader's load-complete event to the owning adapter's applyBlur. It passes the
 * holder's code, thumbnail view and blur view, read at the moment the callback fires.
 */
package com.telmerex.flocker.settings.adapter;

import com.telmerex.lib.widget.OnImageLoadedListener;

final class DiyImageCallback implements OnImageLoadedListener {
    final DiyCommentCursorAdapter owner;
    final SceneViewHolder item;

    DiyImageCallback(final DiyCommentCursorAdapter adapter, final SceneViewHolder holder) {
        owner = adapter;
        item = holder;
    }

    @Override
    public void onImageLoaded() {
        owner.applyBlur(item.code, item.thumbView, item.blurView);
    }
}
