/*
 * Caches the checked text view of a list row so it is looked up only once.
 */
package com.telmerex.lib.app.home;

import android.view.View;
import android.widget.CheckedTextView;

import com.telmerex.lib.content.ResourceUtils;

final class CheckedViewHolder {
    public CheckedTextView text;

    public CheckedViewHolder(View view) {
        // The id is resolved by name in the platform package, so the row layout must use the
        // platform text1 id.
        text = (CheckedTextView) view.findViewById(ResourceUtils.getIdentifier(ResolverActivity.appContext, "text1", "android"));
    }
}
