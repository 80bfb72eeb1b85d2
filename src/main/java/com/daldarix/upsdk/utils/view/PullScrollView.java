package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Pull to refresh: a vertical layout (a header, then the content) that calls its listener when
 * pulled down past a threshold while its content is at the top.
 */
public class PullScrollView extends LinearLayout {

    /** Told when the user pulled to refresh. */
    public interface onRefreshListener {
        void onRefresh();
    }

    private static final int THRESHOLD_DP = 60;
    private onRefreshListener listener;
    private float downY;
    private boolean refreshing;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnRefreshListener(onRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh; the next pull may start another. */
    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - downY;
                boolean atTop = getChildCount() < 2 || !getChildAt(1).canScrollVertically(-1);
                if (!refreshing && atTop && pulled > THRESHOLD_DP * getResources().getDisplayMetrics().density
                        && listener != null) {
                    refreshing = true;
                    listener.onRefresh();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
