/*
 * Lays children side by side horizontally, each measured to the layout's own exact size, and pages
 * between them by scrolling this view. onInterceptTouchEvent takes over a gesture once horizontal
 * travel passes the touch slop, or at once while a scroll animation is running. onTouchEvent then
 * moves the content with the finger, optionally clamped at the first and last page, and on lift
 * picks a page from fling velocity or from the nearest page boundary. snapToScreen animates to
 * that page with the Scroller, which computeScroll advances frame by frame, and reports the page
 * as a 1-based number to the page listener. currentScreen is the page the view returns to on every
 * measure pass.
 */
package com.telmerex.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.telmerex.lib.LibConfig;

public class MyScrollLayout extends ViewGroup {
    private static final String TAG = LibConfig.logTagPrefix + "ScrollLayout";

    private Scroller scroller; //定义一个Scroller 对象

    //定义当前屏幕索引
    private int initialScreen = 0;
    /**
     * Index of the page last snapped to; onMeasure scrolls to currentScreen * width, so the view
     * stays on this page across re-measures.
     */
    private int currentScreen; //核心变量
    /**
     * 0 while idle and 1 once this layout owns the gesture; while it is 1, onInterceptTouchEvent
     * keeps returning true.
     */
    private int touchState = 0;
    private int touchSlop; //在触屏事件中判断用户的滑动是否有效

    /**
     * Set through lockLeftEdge and lockRightEdge; once set, a drag cannot scroll past the first or
     * last page, and nothing here clears them again.
     */
    private boolean leftEdgeLocked = false;
    private boolean rightEdgeLocked = false;
    private float downY;
    private float downX;
    private int pageSpacing = 0;

    private VelocityTracker velocityTracker; // 速度追踪器，检测滑动速度
    private OnPositionSelectedListener pageListener;

    public MyScrollLayout(Context context) {

        this(context, null);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 使用Scroller 来实现滚动
        scroller = new Scroller(context);
        // 初始位置
        currentScreen = initialScreen;
        // 在触屏事件中判断用户的滑动是否有效
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Each visible child is placed one measured width to the right of the previous one; GONE
        // children take no space, which shifts later pages left.
        int childLeft = 0; //子视图的childLeft 位置因子

        int childCount = getChildCount(); //对所有子视图进行布局
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {

                int childWidth = childView.getMeasuredWidth(); //获得子视图的测量宽度，子视图依次往右排

                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());

                childLeft += childWidth; //下一个子视图的布局参考位置会在前一个视图的基础上，叠加上前一个子视图的宽度
            }
        }

    }

    /*
     * 在这个方法中指定了自己的宽和高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec); //获取MeasureSpec中规定的宽度大小

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec); //获取MeasureSpec中的MODE

        // Both modes must be EXACTLY because every child is measured with these same specs and
        // each page spans this view; a wrap_content width or height throws.
        if (widthMode != MeasureSpec.EXACTLY) { //如果不是EXACTLY模式，则抛出一个异常. ScrollLayout 只能用于LAYOUT_PARAMS = fill_parent 的模式上.
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        // 遍历该ViewGroup中的所有子视图，并给出建议值widthMeasureSpec和heightMeasureSpec参数(由父视图给出建议值)，子视图即可通过以上两参数得到自己的mode和size，

        // 根据子视图的layout参数，再参照父视图给出的建议值，综合出一个视图的最终的mode和size
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Children get the parent's own specs regardless of their layout params, so each page
            // is exactly as large as the layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // 结合当前的currentScreen 的因子，对其进行偏移
        scrollTo(currentScreen * width, 0);
    }

    /**
     * 据当前的新位置callBack 到正确的位置
     */
    private void snapToScreen(int whichScreen) {

        // get the valid layout page
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // The target was clamped to 0..childCount-1, so an empty layout gives min(x, -1) and then
        // max(0, -1) = 0; when the view is already exactly on the target, nothing happens and no
        // listener is called.
        if (getScrollX() != (whichScreen * getWidth())) {

            final int delta = whichScreen * getWidth() - getScrollX();
            // The duration is twice the distance in milliseconds; for example, 300 px to go takes
            // 600 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);

            currentScreen = whichScreen;
            // The listener receives the page as 1-based (the third page reports 3), and it is
            // called when the animation starts, not when it ends.
            pageListener.onPositionSelected(currentScreen + 1);

            // 布局重绘
            invalidate();
        }
    }

    public final void lockLeftEdge() {
        leftEdgeLocked = true;
    }

    public final void setPageSpacing(int width) {
        pageSpacing = width;
    }

    public final void setPageListener(OnPositionSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    public final void lockRightEdge() {
        rightEdgeLocked = true;
    }

    /**
     * 根据Scroller当前的x，y值动态的进行视图的滚动
     */
    @Override
    public void computeScroll() {
        // Scroller only computes positions; each frame applies one and posts another invalidate
        // until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 阻断/允许触摸事件的向下传递
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction(); //得到当前触摸事件的行为动作
        // Once touchState is set, every later move is intercepted without checking the slop again.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
            //如果当前是MOVE事件且touchState不为0，则不进行向下传递
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        //否则允许触摸事件的向下传递，视action的当前事件类型而做不同的处理
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A down during a running snap animation is claimed at once so the user can catch
                // the moving page; otherwise the children receive it.
                touchState = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(downX - x); //得到当前的移动因子
                // Only horizontal distance counts, so vertical drags stay with the children.
                if (xDiff > touchSlop) {
                    touchState = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: //如果事件类型是UP 或CANCEL, 重置touchState 为0.
                touchState = 0;
                break;
        }
        // 本次事件后续的事件不向下传递，如果当前触摸滑动被touchstate记录，否则还是向下传递的
        return touchState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Created on first use and recycled on ACTION_UP or ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录当前touch的位置x
                if (!scroller.isFinished()) {
                    // Ends an in-flight snap before the finger takes over.
                    scroller.abortAnimation();
                }
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // 如果用户touch移动，则会将手指的每一步动作收录到MotionEvent中
                // 根据每一步滑动，对当前位置进行偏移，以实现视图的滑动
                int deltaX = (int) (downX - x); //向左移动，deltaX为正值
                // downX becomes the last x, so each move scrolls by the step since the previous
                // event, not since the down.
                downX = x;
                if (deltaX > 0) {//向左滑动
                    if (rightEdgeLocked) {
                        // With the right edge locked, scrollX is capped at width*(childCount-1):
                        // with width 400 and 3 pages the cap is 800, so a step of 50 from 780
                        // scrolls only 20.
                        if (getScrollX() < getWidth() * (getChildCount() - 1)) {
                            if (getScrollX() + deltaX > getWidth() * (getChildCount() - 1)) {
                                scrollBy(getWidth() * (getChildCount() - 1) - getScrollX(), 0);
                            } else {
                                scrollBy(deltaX, 0);
                            }
                        }
                    } else {
                        scrollBy(deltaX, 0);
                    }
                } else if (deltaX < 0) { //向右滑动

                    if (leftEdgeLocked) {
                        if (getScrollX() > 0) {
                            // The left lock clamps scrollX at 0 the same way: from 30, a step of
                            // -50 scrolls only -30.
                            if (getScrollX() + deltaX < 0) {
                                scrollBy(-getScrollX(), 0);
                            } else {
                                scrollBy(deltaX, 0);
                            }
                        }
                    } else {
                        scrollBy(deltaX, 0);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                /* 当抬起时，根据当前的滑动速度和当前的位置，阶段callBack到当前的一个合适的分屏位置 */
                velocityTracker.computeCurrentVelocity(1000); //计算当前速度（每秒位移像素）
                int velocityX = (int) velocityTracker.getXVelocity();

                // A fling faster than 600 px/s moves at most one page, within bounds; positive
                // velocity means the finger moved right, toward the previous page.
                if (velocityX > 600 && currentScreen > 0) {
                    // 手指向右边滑动 -- 需要前一屏
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -600 && currentScreen < getChildCount() - 1) {
                    // 手指向左边滑动 -- 需要下一屏
                    snapToScreen(currentScreen + 1);
                } else {
                    // Otherwise the nearest page wins by rounding: width 400 and scrollX 650 give
                    // (650 + 200) / 400 = 2.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }

                if (velocityTracker != null) {// velocityTracker 使用完毕后
                    velocityTracker.recycle(); //回收，下次可再从对象池中取出
                    velocityTracker = null; //使用后，复原为null
                }

                touchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ignores velocity and snaps only to the nearest page.
                snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                touchState = 0;
                break;
        }
        return true; //消费了本次触屏事件，决不传递给后面的视图
    }
}
