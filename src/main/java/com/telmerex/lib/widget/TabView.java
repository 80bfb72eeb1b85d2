package com.telmerex.lib.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * One tab of a {@link TabPageIndicator}; no wider than the indicator's maximum tab width.
 */
final class TabView extends TextView {
    private final TabPageIndicator indicator;

    /** Index of the pager page this tab selects. */
    int position;

    TabView(final TabPageIndicator indicator, final Context context) {
        super(context);
        this.indicator = indicator;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (indicator.maxTabWidth > 0 && getMeasuredWidth() > indicator.maxTabWidth) {
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(indicator.maxTabWidth, View.MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }
}
