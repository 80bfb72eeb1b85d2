/*
 * Callback used by SceneCursorAdapter.onClick: an ImageView click reports its current drawable,
 * and any other clicked view reports a plain tap.
 */
package com.telmerex.flocker.settings.adapter;

import android.graphics.drawable.Drawable;

public interface SceneActionListener {
    public void onDrawableSelected(Drawable drawable);

    public void onTapped();
}
