/*
 * A ListView with a pull-to-refresh header. init inflates the header, adds it as the first list
 * item and records its measured height and top padding. While the first row is visible, touch
 * moves drive refreshState from tap-to-refresh through the pull and release states, and the
 * header's top padding stretches once the drag passes the header height. Lifting the finger in the
 * release state switches to loading and calls the refresh listener. refreshComplete returns to
 * tap-to-refresh and, like setAdapter, onAttachedToWindow and onScroll, uses setSelection(1) to
 * push the header off screen behind the first data row. The view registers itself as its own
 * scroll listener and forwards events to the listener given through setOnScrollListener; most
 * header behaviour applies only after init has run.
 */
package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.R;
import com.telmerex.lib.log.FileLogger;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = LibConfig.logTagPrefix + "MyListView";

    /**
     * Outside listener given through setOnScrollListener; onScroll and onScrollStateChanged
     * forward to it because super's listener slot holds this view itself.
     */
    private OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;

    /**
     * Set once by init; until then touch, adapter and attach handling fall back to plain ListView
     * behaviour, and the header fields stay null.
     */
    private boolean initialized;
    private final static int TAP_TO_REFRESH = 1;
    private final static int PULL_To_REFRESH = 2;
    private final static int RELEASE_To_REFRESH = 3;
    private final static int REFRESHING = 4;
    /**
     * Holds one of the four constants above, but starts at 0 (none of them) until init sets
     * TAP_TO_REFRESH.
     */
    int refreshState;
    private int scrollState;

    TextView refreshText;

    private RelativeLayout headerView;

    private ImageView arrowImage;

    private FooterView refreshProgress;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL; while it is set, onScroll
     * does not snap the header away, so a drag can reveal it.
     */
    private boolean touchMoving;

    /**
     * header的测量高度
     */
    private int headerHeight;

    /**
     * Y of the first qualifying move, where 0 means unset; it is reset to 0 on up and cancel, so a
     * move exactly at y 0 is taken as a new origin.
     */
    private int touchStartY;
    // 原始Touch Slop
    private int touchSlop;
    /** HeaderView初始状态时paddingTop */
    private int headerPaddingTop;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Passes this view to super.setOnScrollListener so that the overridden setOnScrollListener
     * below can keep a separate listener without replacing the header logic.
     */
    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 重载ListView的OnScroll事件
        super.setOnScrollListener(this);
    }

    /**
     * 重置headerView的paddingTop
     */
    private void resetHeaderPadding() {
        // Restores only the top padding captured in init; left, right and bottom keep whatever
        // values they currently have.
        headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop, headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    /**
     * 状态至“点击刷新”
     */
    private void showTapToRefresh() {
        // Guarded, so a call while already in tap state changes nothing; padding and views are
        // reset only when leaving another state.
        if (refreshState != TAP_TO_REFRESH) {
            refreshState = TAP_TO_REFRESH;
            resetHeaderPadding();
            refreshText.setText(R.string.tap_to_refresh);
            refreshText.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(R.drawable.ic_pull_to_refresh);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            refreshProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 状态至“刷新中”
     */
    final void showLoading() {
        // Unlike showTapToRefresh this has no guard; it collapses the stretched padding, swaps the
        // arrow and text for the progress view, and marks REFRESHING, which stops touch and scroll
        // handling from touching the header until refreshComplete.
        resetHeaderPadding();
        arrowImage.setVisibility(View.GONE);
        arrowImage.setImageDrawable(null);
        refreshProgress.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.GONE);
        refreshState = REFRESHING;
    }

    /**
     * 初始化函数。
     * @param context
     */
    public final void init(Context context) {
        // Later calls do nothing, so the header is added only once.
        if (!initialized) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            initialized = true;
            // The arrow rotates around its centre from 0 to -180 degrees in 250 ms, and fillAfter
            // keeps it pointing up afterwards; flipDownAnimation turns it back the same way.
            flipUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            flipUpAnimation.setInterpolator(new LinearInterpolator());
            flipUpAnimation.setDuration(250);
            flipUpAnimation.setFillAfter(true);
            flipDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            flipDownAnimation.setInterpolator(new LinearInterpolator());
            flipDownAnimation.setDuration(250);
            flipDownAnimation.setFillAfter(true);
            // 添加Head到ListView
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with this list as parent for its layout params but not attached;
            // addHeaderView below makes it position 0.
            headerView = (RelativeLayout) inflater.inflate(R.layout.list_referesh_header, this, false);

            refreshText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
            arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
            refreshProgress = (FooterView) headerView.findViewById(R.id.list_refresh_progress);

            // 设置顶部区域点击刷新
            headerView.setOnClickListener(new MyListViewTouchListener(this));
            // Saved before any drag changes the padding, so that resetHeaderPadding can restore
            // it.
            headerPaddingTop = headerView.getPaddingTop();

            refreshState = TAP_TO_REFRESH;
            addHeaderView(headerView);
            // The header is not laid out yet, so it is measured by hand to get the height used by
            // the drag thresholds.
            measureView(headerView);
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    public final void setRefreshListener(OnRefreshListener lsn) {
        refreshListener = lsn;
    }

    /**
     * Calls the listener synchronously on the calling thread; nothing happens when no listener is
     * set.
     */
    public final void notifyRefresh() {
        if (LibConfig.tracing) Log.d(TAG, "onRefresh");
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Pull刷新完成
     */
    public final void refreshComplete() {
        // Does nothing before init; the header row is scrolled off only when it is still on
        // screen, and a list scrolled further down keeps its position.
        if (initialized) {
            if (LibConfig.tracing) Log.d(TAG, "onRefreshComplete");
            showTapToRefresh();
            if (getFirstVisiblePosition() == 0) {
                invalidateViews();
                setSelection(1);
            }
        }
    }

    /**
     * A parent spec of 0 is UNSPECIFIED with size 0, so only a fixed layout width constrains the
     * width; a positive layout height is used exactly, and wrap or match height is measured
     * unconstrained.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // If measuring throws, the error is dropped and headerHeight takes whatever measured
        // height the view already holds.
        try {
            child.measure(childWidthSpec, childHeightSpec);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any Throwable from drawing the children is logged to file instead of propagating out of
        // the draw pass.
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable ex) {
            FileLogger.warn(TAG, "Exception in ListView.dispatchDraw", ex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each time the view is attached after init, it starts with the header scrolled off
        // screen.
        if (initialized) {
            setSelection(1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Forwarded first, before any header snapping.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisible, visibleCount, totalCount);
        }
        if (initialized) {
            try {
                // The header is at least partly in view (the first child's top is below
                // -headerHeight) and no finger is dragging, so unless a refresh is running it is
                // hidden again; on an empty list getChildAt(0) is null and the exception ends this
                // check.
                if (getChildAt(0).getTop() > -headerHeight && firstVisible == 0 && !touchMoving) {
                    if (refreshState != REFRESHING) {
                        showTapToRefresh();
                        setSelection(1);
                    }
                }
            } catch (Exception e) {
                // Empty ListView exception
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (initialized) {
            this.scrollState = scrollState;
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!initialized) {
            try {
                result = super.onTouchEvent(event);
            } catch (Throwable ex) {
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Set on every move, even when the header logic below is skipped, so onScroll
                    // stops snapping while the finger drags.
                    touchMoving = true;
                    // 判断触点的state和startY
                    if (refreshState != REFRESHING && getFirstVisiblePosition() == 0) {
                        int from = (int) event.getY();
                        // The first qualifying move fixes the drag origin, and every distance
                        // below is from - touchStartY; for example, origin 100 and y 260 give a
                        // pull of 160.
                        if (touchStartY == 0) {
                            touchStartY = from;
                        }
                        if (refreshState == TAP_TO_REFRESH) {
                            // Any downward movement from the origin enters the pull state and
                            // shows the arrow.
                            if (from - touchStartY > 0) {
                                refreshText.setText(R.string.pull_to_refresh_pull);
                                arrowImage.setVisibility(View.VISIBLE);
                                if (refreshState != TAP_TO_REFRESH) {
                                    arrowImage.clearAnimation();
                                    arrowImage.startAnimation(flipDownAnimation);
                                }
                                refreshState = PULL_To_REFRESH;
                            }
                        // 当前已处于release状态
                        } else if (refreshState == RELEASE_To_REFRESH) {
                            // 小于header间距则设置状态为‘下拉刷新’
                            if (from - touchStartY < headerHeight && from - touchStartY > 0) {
                                refreshText.setText(R.string.pull_to_refresh_pull);
                                if (refreshState != TAP_TO_REFRESH) {
                                    arrowImage.setVisibility(View.VISIBLE);
                                    arrowImage.clearAnimation();
                                    arrowImage.startAnimation(flipDownAnimation);
                                }
                                refreshState = PULL_To_REFRESH;
                            } else if (from - touchStartY <= 0) {
                                // Dragged back to or above the origin: return to tap state with
                                // the header hidden.
                                showTapToRefresh();
                                setSelection(1);
                                arrowImage.setVisibility(View.INVISIBLE);
                            } else if (from - touchStartY > headerHeight) {
                                // Beyond the header height the extra distance becomes top padding
                                // (pull 160 minus height 120 gives 40 px), and the event is
                                // consumed so the list itself does not scroll.
                                headerView.setPadding(0, from - touchStartY - headerHeight, 0, 0);
                                return true;
                            }
                        // 当前已处于pull状态
                        } else if (refreshState == PULL_To_REFRESH) {
                            // move距离超过了header间距，则设置状态为‘松开刷新’
                            if (from - touchStartY > headerHeight) {
                                arrowImage.setVisibility(View.VISIBLE);
                                refreshText.setText(R.string.pull_to_refresh_release);
                                arrowImage.clearAnimation();
                                arrowImage.startAnimation(flipUpAnimation);
                                // Flips the arrow up and stretches the header the same way as the
                                // release branch above, also consuming the event.
                                refreshState = RELEASE_To_REFRESH;
                                headerView.setPadding(0, from - touchStartY - headerHeight, 0, 0);
                                return true;
                            }
                            if (from - touchStartY <= 0) {
                                showTapToRefresh();
                                setSelection(1);
                                arrowImage.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Moves not consumed above, including every move while REFRESHING or while
                    // scrolled past the first row, go to ListView so the list scrolls normally.
                    result = super.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Ends the drag without refreshing: any unfinished pull is dropped, and the
                    // header is hidden if it is in view.
                    touchMoving = false;
                    touchStartY = 0;
                    if (refreshState != REFRESHING) {
                        showTapToRefresh();
                        if (getFirstVisiblePosition() == 0) {
                            setSelection(1);
                        }
                    }
                    try {
                        result = super.onTouchEvent(event);
                    } catch (Throwable e) {
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchMoving = false;
                    touchStartY = 0;
                    if (!isVerticalScrollBarEnabled()) {
                        setVerticalScrollBarEnabled(true);
                    }

                    if (getFirstVisiblePosition() == 0 && refreshState != REFRESHING) {
                        // A refresh starts only if the release state was reached and the header
                        // still spans its full height or sits at or below the list top; otherwise
                        // the header is reset when it is partly hidden or its top is at or above
                        // the list top.
                        if ((headerView.getBottom() >= headerHeight || headerView.getTop() >= 0) && refreshState == RELEASE_To_REFRESH) {
                            // 下拉超出间距，则开始刷新
                            refreshState = REFRESHING;
                            // Loading is shown before the listener runs, so a listener that
                            // completes at once through refreshComplete ends in tap state.
                            showLoading();
                            notifyRefresh();
                        } else if (headerView.getBottom() < headerHeight || headerView.getTop() <= 0) {
                            showTapToRefresh();
                            setSelection(1);
                        }
                    }
                    // 继续交给ListView处理
                default:
                    // ACTION_UP falls through to here so ListView also sees the lift; ACTION_DOWN
                    // and other actions come here directly.
                    try {
                        result = super.onTouchEvent(event);
                    } catch (Throwable e) {
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // After a new adapter, position 1, the first data row, is selected to keep the header
        // hidden; this relies on init having added the header as position 0.
        super.setAdapter(adapter);
        if (initialized) {
            setSelection(1);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is only stored, not passed to super, which keeps this view as the real
        // scroll listener.
        this.scrollListener = l;
    }

}
