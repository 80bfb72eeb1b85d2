/*
 * Wraps a subclass-supplied content view as a list footer that can collapse to a thin strip or
 * expand to show that content. The constructor asks the subclass for the view, pads it and adds
 * it. collapse and expand switch its height and the footer's minimum height, and record the result
 * for isExpanded.
 */
package com.telmerex.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.telmerex.lib.R;

/**
 * 可展开折叠的列表底部view.
 */
public abstract class FooterView extends LinearLayout {

    protected View contentView;

    private boolean expanded;

    /**
     * Called from the constructor, before any subclass field initializers run, so the
     * implementation must not rely on subclass fields.
     */
    protected abstract View createContentView();

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            // AbsListView.LayoutParams lets the footer be added directly to a ListView.
            lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.footer_view_min_height));
        contentView = createContentView();
        final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.footer_view_padding_vertical);
        contentView.setPadding(0, padding, 0, padding);
        // Added without params, so the LinearLayout gives it LinearLayout.LayoutParams, which
        // collapse and expand cast to.
        addView(contentView);
    }

    /**
     * 折叠 footer view.
     */
    public void collapse() {
        expanded = false;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = 0;
        contentView.setLayoutParams(params);
        // The minimum height drops to the vertical padding value, so the collapsed footer keeps a
        // thin strip instead of disappearing.
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.footer_view_padding_vertical));
    }

    public void expand() {
        expanded = true;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.footer_view_min_height));
    }

    /**
     * footer view是否处于展开状态.
     *
     * @return 是否展开
     */
    public final boolean isExpanded() {
        return expanded;
    }
}
