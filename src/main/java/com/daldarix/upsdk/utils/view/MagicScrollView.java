package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The main page's scroll view: starts the count-up of its {@link MagicTextView} when that view
 * is scrolled into the visible area.
 */
public class MagicScrollView extends ScrollView {
    private MagicTextView magicView;

    public MagicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagicView(MagicTextView view) {
        magicView = view;
    }

    /** Checks whether the figure is in view after a scroll to y. */
    public void notifyScrollChanged(int y, int oldY) {
        if (magicView == null) {
            return;
        }
        int top = magicView.getCenter() - y;
        if (top >= 0 && top <= getHeight() + getTop() || getHeight() == 0) {
            magicView.showCount();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScrollChanged(t, oldt);
    }
}
