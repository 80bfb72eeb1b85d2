/*
 * Holds the title, subtitle and icon views of a two-line list row, found once when the row is
 * built.
 */
package com.telmerex.lib.app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.lib.content.ResourceUtils;

final class TwoLineViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView icon;

    /**
     * Each id is resolved by name in the platform package through ResolverActivity.appContext,
     * which must be set before a holder is made.
     */
    public TwoLineViewHolder(View view) {
        title = (TextView) view.findViewById(ResourceUtils.getIdentifier(ResolverActivity.appContext, "text1", "android"));
        subtitle = (TextView) view.findViewById(ResourceUtils.getIdentifier(ResolverActivity.appContext, "text2", "android"));
        icon = (ImageView) view.findViewById(ResourceUtils.getIdentifier(ResolverActivity.appContext, "icon", "android"));
    }
}
