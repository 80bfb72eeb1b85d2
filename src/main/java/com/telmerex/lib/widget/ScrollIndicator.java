/*
 * A horizontal row of dot ImageViews that marks which of several pages is current. setDotCount
 * rebuilds the dots and clears the mark. setCurrentIndex then swaps drawables so that one dot
 * stands out. setSelectedStyle swaps which drawable marks the current dot, and it must be called
 * before setDotCount for the new dots to use it.
 */
package com.telmerex.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.lib.R;

public final class ScrollIndicator extends LinearLayout {

    public ScrollIndicator(Context context) {
        this(context, null);
    }

    public ScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScrollIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private ImageView[] dots;
    /**
     * -1 means no dot is marked; setDotCount resets the field to this value.
     */
    private int currentIndex = -1;
    private boolean selectedStyle = false;
    
    public final void setSelectedStyle() {
        this.selectedStyle = true;
    }
    
    public final void setDotCount(final int count) {
        // 先将ScrollIndicator中的ImageView全部删除
        removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dots = new ImageView[count];
        currentIndex = -1;
     // 加载ImageView
        final int paddingInDp = 2;
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Converts 2 dp to pixels with rounding, e.g. a density of 3.0 gives (int)(6 + 0.5) = 6 px
        // on each side of every dot.
        final int padding = (int) (paddingInDp * density + 0.5f);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            dots[i] = imageView;
            imageView.setImageResource(selectedStyle ? R.drawable.ic_dot_selected : R.drawable.ic_dot);
            imageView.setPadding(padding, 0, padding, 0);
            addView(imageView, params);
        }
    }

    public final void setCurrentIndex(final int index) {
        // Asking again for the dot that is already marked does nothing.
        if (index == currentIndex) {
            return;
        }
        // The previously marked dot goes back to the unmarked drawable before the new dot is
        // marked.
        if (-1 != currentIndex) {
            dots[currentIndex].setImageResource(selectedStyle ? R.drawable.ic_dot_selected : R.drawable.ic_dot);
        }
        // index must lie in 0..count-1 for the last setDotCount, else
        // ArrayIndexOutOfBoundsException; before any setDotCount, dots is null.
        dots[index].setImageResource(selectedStyle ? R.drawable.ic_dot : R.drawable.ic_dot_selected);
        currentIndex = index;
    }
}
