/*
 * A horizontal strip of equal-width tabs bound to a ViewPager, with an indicator drawn under the
 * current tab that slides as the pages scroll. setViewPager makes this the pager's page change
 * listener and builds one tab per adapter page through populateTabs, so titles and the normal text
 * color must be set before it. The page callbacks keep selectedPosition and positionOffset up to
 * date, onDraw turns them into the indicator's position, and each callback is passed on to an
 * optional pageListener. Tab clicks go through the shared TabClickListener.
 */
package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.lib.R;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	TabSelectCallback tabSelectCallback;
	
	/**
	 * One listener is shared by all tabs; each TabView carries its own position.
	 */
	private final View.OnClickListener tabClickListener = new TabClickListener(this);
	
	ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	/**
	 * The tab width cap computed in onMeasure, or -1 when no cap applies.
	 */
	int maxTabWidth;
	/**
	 * Both the selected tab and the page that the indicator's offset is measured from.
	 */
	private int selectedPosition;
    /**
     * Fraction from 0 up to 1 of the scroll from selectedPosition toward the next page.
     */
    private float positionOffset;
    /**
     * The last state the pager reported; setCurrentTab and onPageSelected move the selection only
     * while it is idle.
     */
    private int pageScrollState;
    private final LinearLayout tabContainer;
    private int[] tabIcons = null;
    private int[] tabTitles = null;
    private int textColorRes = 0;
    private int selectedColorRes = 0;
    private Bitmap indicatorBitmap = null;
    // indicator paint
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);

        // The one direct child of this scroll view; it holds every tab.
        tabContainer = new LinearLayout(context);
        addView(tabContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void populateTabs() {
        tabContainer.removeAllViews();
        // Throws NullPointerException if the bound pager has no adapter at this point.
        int count = viewPager.getAdapter().getCount();
        final int iconsSize = tabIcons != null ? tabIcons.length : 0;
        final int titlesSize = tabTitles != null ? tabTitles.length : 0;
        for (int i = 0; i < count; i++) {
            TabView tabView = new TabView(this, getContext());
            tabView.position = i;
            tabView.setFocusable(true);
            tabView.setOnClickListener(tabClickListener);

            // Pages past the end of the titles array get tabs with no text, which can still be
            // clicked.
            if (titlesSize > 0 && i < titlesSize) {
                tabView.setText(tabTitles[i]);
                if (textColorRes != 0) {
                    tabView.setTextColor(getResources().getColor(textColorRes));
                }
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_page_indicator_text_size));
                tabView.setGravity(Gravity.CENTER);
            }
            
            if (iconsSize > 0 && i < iconsSize && tabIcons[i] != 0) {
                tabView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);
            }
            
            if (null != indicatorBitmap && !indicatorBitmap.isRecycled()) {
                // Bottom padding keeps room for the indicator bitmap under the tab content.
                tabView.setPadding(0, 0, 0, indicatorBitmap.getHeight());
            }

            // Zero width with weight 1 splits the container evenly, which onDraw relies on when it
            // divides the strip width by the tab count.
            tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        
        // Clamps a selection left over from a larger adapter; an empty adapter gives -1, which is
        // passed on to setCurrentTab.
        if (selectedPosition >= count) {
            selectedPosition = count - 1;
        }
        setCurrentTab(selectedPosition);
        requestLayout();
    }
    
    public final void setNormalTextColor() {
        this.textColorRes = R.color.textColorPrimary;
    }

    /**
     * Throws until a pager is bound. While the pager is dragging or settling, only the tab colors
     * change; the pager and selectedPosition are left to the scroll callbacks.
     */
    public final void setCurrentTab(final int position) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            viewPager.setCurrentItem(position);
            selectedPosition = position;
        }
        // The loop is skipped unless both colors are set and differ, and then the tabs' selected
        // state is not updated either.
        if (selectedColorRes == 0 || textColorRes == 0 || selectedColorRes == textColorRes) {
            return;
        }
        
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            final boolean isSelected = i == position;
            child.setSelected(isSelected);
            ((TextView) child).setTextColor(getResources().getColor(isSelected ? selectedColorRes : textColorRes));
        }
    }

    public final void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Binding the same pager again does nothing, and switching pagers first detaches this listener
     * from the old one; the new pager must already have an adapter or IllegalStateException is
     * thrown.
     */
    public final void setViewPager(final ViewPager view) {
        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.setOnPageChangeListener(null);
            }
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            viewPager = view;
            view.setOnPageChangeListener(this);
            populateTabs();
        }
    }

    public final void setTabTitles(final int[] titleResids) {
        // Read only in populateTabs, so these take effect only if set before setViewPager.
        tabTitles = titleResids;
    }
    
    public final void setSelectedTextColor() {
        // Sets the selected tab text color and the indicator paint color together.
        this.selectedColorRes = R.color.primary_orange;
        if (selectedColorRes != 0) {
            paint.setColor(getResources().getColor(selectedColorRes));
        }
    }
    
    public final void recycleIndicator() {
        // After recycling, onDraw and populateTabs fall back to the plain bar, since both check
        // isRecycled.
        if (null != indicatorBitmap) {
            indicatorBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the selection partway between the tabs
        final int paddingLeft = getPaddingLeft();
        final float tabStripWidth = getWidth() - paddingLeft - getPaddingRight();
        // Indicator position: e.g. a width of 900 with no padding and 3 tabs gives tabWidth 300;
        // selectedPosition 1 with offset 0.5 puts left at 450, halfway between the second and
        // third tabs.
        final float tabWidth = tabStripWidth / (1f * tabContainer.getChildCount());
        final float left = paddingLeft + tabWidth * (selectedPosition + positionOffset);
        final float right = left + tabWidth;
        final float height = getHeight();
        
        if (null != indicatorBitmap && !indicatorBitmap.isRecycled()) {
            final float top = getHeight() - indicatorBitmap.getHeight();
            canvas.drawBitmap(indicatorBitmap, left + tabWidth / 2 - indicatorBitmap.getWidth() / 2, top, paint);
        } else {
            // The fallback indicator is a bar 5 pixels tall along the bottom edge, one tab wide.
            canvas.drawRect(left, height - 5.0f, right, height, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An exact width turns on fillViewport so the tab container stretches to fill the strip.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            // With 3 or more tabs each tab is capped at 40% of the available width, with 2 tabs at
            // half; e.g. 1000 px gives 400 or 500.
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        // The width is compared before and after super.onMeasure to detect a resize.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Reapply the current tab after the width changed.
            setCurrentTab(selectedPosition);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Stored before it is passed on, because setCurrentTab and onPageSelected check it.
        pageScrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // position is the page on the left of the current scroll and positionOffset the fraction
        // toward the next page, so the indicator follows the finger continuously.
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // The indicator snaps only when idle, e.g. after a setCurrentItem without a drag; during a
        // drag onPageScrolled moves it instead.
        if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.selectedPosition = position;
            this.positionOffset = 0f;
            invalidate();
        }
        // Recolors the tabs; while idle it also calls setCurrentItem with the page the pager
        // already shows.
        setCurrentTab(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }
}
