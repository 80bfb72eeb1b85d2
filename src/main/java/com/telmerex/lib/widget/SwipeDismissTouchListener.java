/*
 * Follows a horizontal drag on one ListView row, moving and fading the row with the finger. On
 * release it either slides the row off and collapses it or animates it back. onTouch finds the
 * touched child on down, moves it on move, decides on up by distance or fling speed, and resets on
 * cancel. A finished slide-out calls performDismiss, which queues the position in
 * pendingDismisses. DismissBatchListener hands the whole batch to DismissCallback once
 * pendingCount drops to zero. The paused flag, set through setEnabled or the listener from
 * makeScrollListener, stops new swipes from starting and stops drag updates.
 */
package com.telmerex.lib.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is helpful in implementing swipe-to-dismiss.
 *
 * When a {@link ListView} is set with an instance of this class, item swiping horizontally in the list will cause it to be animated
 * out of the screen, and upon animating completion the supplied {@link DismissCallback} will be called to process the dismissal.
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {
    //配置参数
    private final int touchSlop;
    /**
     * Sixteen times the platform minimum, so only quick flicks count as dismiss flings; e.g. a 50
     * px/s platform minimum becomes 800 px/s.
     */
    private final int minFlingVelocity;
    /**
     * Flings faster than this are not treated as dismiss flings; the drag-distance rule still
     * applies.
     */
    private final int maxFlingVelocity;
    /**
     * Duration in milliseconds shared by the slide-out, slide-back and collapse animations, taken
     * from the platform's short animation time.
     */
    final long animationTime;
    
    // 传入的ListView
    final ListView listView;
    /**
     * Asked on each down whether the row may be swiped, and told which positions were dismissed.
     */
    DismissCallback callback;

    // Fixed properties
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
    /**
     * Rows whose collapse has started and that are waiting for the batched callback;
     * DismissBatchListener and performDismiss sort, read and clear this list.
     */
    List<PendingDismiss> pendingDismisses = new ArrayList<>();
    /**
     * The number of slide-outs started on ACTION_UP whose collapse has not yet finished;
     * DismissBatchListener counts it down.
     */
    int pendingCount = 0;

    // Transient properties
    private float downX;
    /**
     * Becomes true once horizontal travel passes touchSlop; from then on the row follows the
     * finger until up or cancel.
     */
    private boolean swiping;
    /**
     * Non-null only between a down on a dismissable row and the matching up or cancel; move, up
     * and cancel handling all check for it.
     */
    private VelocityTracker velocityTracker;
    private View downView;// 当前滑动的view
    private int downPosition; // 当前滑动的view的position
    
    /**
     * While true, down and move events start and advance no swipe; up still finishes a swipe
     * already in progress.
     */
    private boolean paused;

    /**
     * Touch slop and fling limits come from ViewConfiguration scaled to screen density; callback
     * must be non-null because every down over a row calls it.
     */
    public SwipeDismissTouchListener(final ListView listView, final DismissCallback callback) {
        final ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = 16 * vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callback = callback;
    }

    /**
     * Collapses the dismissed view and queues its position for the callback.
     */
    static void performDismiss(final SwipeDismissTouchListener listener, final View view, final int position) {
        // On API 11 and up, the row's height is animated from its current value down to 1 px, and
        // DismissBatchListener puts originalHeight back after the callback.
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Read before any shrinking so the row's full height can be restored once the batch has
        // been reported.
        final int originalHeight = view.getHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(listener.animationTime);
            animator.addListener(new DismissBatchListener(listener, originalHeight));
            animator.addUpdateListener(new DismissUpdateListener(listener, lp, view));
            // The row is queued before the animator starts, so its entry is present by the time
            // the end listener runs.
            listener.pendingDismisses.add(new PendingDismiss(listener, position, view));
            animator.start();
        } else {
            // Fallback below API 11: report the dismissal at once
            synchronized (listener.pendingDismisses) {
                listener.pendingDismisses.add(new PendingDismiss(listener, position, view));
                Collections.sort(listener.pendingDismisses);
                int[] dismissPositions = new int[listener.pendingDismisses.size()];
                for (int i = listener.pendingDismisses.size() - 1; i >= 0; i--) {
                    dismissPositions[i] = listener.pendingDismisses.get(i).position;
                }
                listener.callback.onDismiss(listener.listView, dismissPositions);
                listener.pendingDismisses.clear();
            }
        }
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     * 
     * @param enabled
     *            Whether or not to watch for gestures.
     */
    public final void setEnabled(final boolean enabled) {
        paused = !enabled;
    }

    /**
     * Returns an {@link AbsListView.OnScrollListener} to be added to the {@link ListView} using {@link ListView#setOnScrollListener(AbsListView.OnScrollListener)}.
     * If a scroll listener is already assigned, the caller should still pass scroll changes through to this listener. This will ensure that this {@link SwipeDismissTouchListener} is
     * paused during list view scrolling.
     */
    public final AbsListView.OnScrollListener makeScrollListener() {
        return new ScrollStateListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The width is read on touch because the list may not be laid out at construction; values
        // below 2, the initial 1 or a zero width, are read again on later touches.
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        boolean consume = false;
        int action = motionEvent.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            if (paused) {
                break;
            }
            // 通过手指点击的坐标来找到当前滑动的View（因为View可能会被复用，所以要重新查找一次）
            Rect rect = new Rect();
            int childCount = listView.getChildCount();
            int[] listViewCoords = new int[2];
            listView.getLocationOnScreen(listViewCoords);
            // Raw screen coordinates minus the list's screen origin give list-local coordinates,
            // which match the children's hit rectangles.
            int x = (int) motionEvent.getRawX() - listViewCoords[0];
            int y = (int) motionEvent.getRawY() - listViewCoords[1];
            View child;
            for (int i = 0; i < childCount; i++) {
                child = listView.getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    downView = child;
                    break;
                }
            }

            // downView stays null when the touch lands on no child, e.g. empty space below the
            // last row, so no swipe begins.
            if (downView != null) {
                downX = motionEvent.getRawX();
                downPosition = listView.getPositionForView(downView);

                // 用callback判断该position是否可以滑动
                if (!callback.canDismiss(downPosition)) {
                    // A row that may not be swiped gets no VelocityTracker, so later move, up and
                    // cancel events of this gesture are ignored.
                    downView = null;
                } else {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
            }
            // Returning true keeps this listener receiving the gesture but stops the list's own
            // onTouchEvent, so the down is passed to the list by hand to keep taps and scrolling
            // working.
            view.onTouchEvent(motionEvent);
            consume = true;
            break;
        }
        case MotionEvent.ACTION_UP: {
            // 弹起时
            if (velocityTracker == null) {
                // Returning false here lets the list handle the up normally, e.g. as a click.
                break;
            }

            float deltaX = motionEvent.getRawX() - downX;
            velocityTracker.addMovement(motionEvent);
            // A unit of 1000 gives velocities in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            float absVelocityX = Math.abs(velocityX);
            float absVelocityY = Math.abs(velocityTracker.getYVelocity());
            boolean dismiss = false;
            boolean dismissRight = false;
            // Distance rule: a drag past half the width dismisses in the drag direction; e.g. with
            // viewWidth 1080, a 600 px drag to the right dismisses right whatever the speed.
            if (Math.abs(deltaX) > (viewWidth / 2)) {
                dismiss = true;
                dismissRight = deltaX > 0;
            } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                dismiss = (velocityX < 0) == (deltaX < 0);
                dismissRight = velocityTracker.getXVelocity() > 0;
            }
            // 大半个屏幕的移动 或 速度
            if (dismiss) {
                // dismiss
                final View dismissedView = downView; // downView gets null'd before animation ends
                final int dismissedPosition = downPosition;
                // The count is raised before the animation starts so that DismissBatchListener
                // also waits for this row.
                ++pendingCount;
                // View.animate() needs API 12; older platforms use a legacy AnimationSet, whose
                // end listener also leads to performDismiss.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    downView.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationTime)
                            .setListener(new DismissAnimatorListener(this, dismissedView, dismissedPosition));
                } else {
                    TranslateAnimation transAnim = new TranslateAnimation(2.0f, dismissRight ? viewWidth : -viewWidth,
                              2.0f, 0);
                    AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.addAnimation(transAnim);
                    animSet.addAnimation(alphaAnim);
                    animSet.setDuration(animationTime);
                    DismissAnimationListener dismissListener = new DismissAnimationListener(this, dismissedView, dismissedPosition);
                    animSet.setAnimationListener(dismissListener);
                    downView.setAnimation(animSet);
                    animSet.start();
                }
            } else {
                // cancel
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    // setListener(null) removes any dismiss listener left on this view's animator,
                    // so the slide-back does not start a dismissal.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                } else {
                    TranslateAnimation transAnim = new TranslateAnimation(2.0f, 0, 2.0f, 0);
                    AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.addAnimation(transAnim);
                    animSet.addAnimation(alphaAnim);
                    animSet.setDuration(animationTime);
                    animSet.setAnimationListener(null);
                    downView.setAnimation(animSet);
                    animSet.start();
                }
            }
            // Gesture state is reset whichever branch ran; dismissedView and dismissedPosition
            // keep what the animation callback needs.
            velocityTracker.recycle();
            velocityTracker = null;
            downX = 0;
            downView = null;
            downPosition = ListView.INVALID_POSITION;
            swiping = false;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // Move events are ignored when there is no swipe candidate or while paused.
            if (velocityTracker == null || paused) {
                break;
            }
            velocityTracker.addMovement(motionEvent);
            float deltaX = motionEvent.getRawX() - downX;
            // Past touchSlop, the list may no longer intercept the gesture, e.g. for vertical
            // scrolling, and it gets a cancel that clears its pressed-row highlight; this repeats
            // on every later move beyond the slop.
            if (Math.abs(deltaX) > touchSlop) {
                swiping = true;
                listView.requestDisallowInterceptTouchEvent(true);
                // Cancel ListView's touch (un-highlighting the item)
                MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                // The cancel keeps the original pointer index in the action bits.
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                        | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                listView.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }

            if (swiping) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    downView.setTranslationX(deltaX);
                    // Alpha drops linearly to 0 at half the width, clamped to [0, 1]; e.g.
                    // viewWidth 1000 and deltaX 250 give 1 - 0.5 = 0.5.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                } else {
                    // Before API 11 there are no translation or alpha properties, so each move
                    // starts a new AnimationSet toward the current offset.
                    TranslateAnimation transAnim = new TranslateAnimation(2.0f, deltaX, 2.0f, 0);
                    AlphaAnimation alphaAnim = new AlphaAnimation(1, Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.addAnimation(transAnim);
                    animSet.addAnimation(alphaAnim);
                    animSet.setDuration(animationTime);
                    animSet.setAnimationListener(null);
                    downView.setAnimation(animSet);
                    animSet.start();
                }
                // The move is consumed only while swiping, so small drags still reach the list and
                // it can scroll.
                consume = true;
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            if (velocityTracker == null) {
                break;
            }
            // The row is put back only if it was actually moved; a down without movement needs no
            // reset.
            if (downView != null && swiping) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    downView.setTranslationX(0);
                    downView.setAlpha(1);
                } else {
                    // clearAnimation drops the legacy AnimationSet so that the row draws
                    // untransformed.
                    downView.clearAnimation();
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
            downX = 0;
            downView = null;
            downPosition = ListView.INVALID_POSITION;
            swiping = false;
            break;
        }
        default:
            // do nothing
            break;
        }
        return consume;
    }

}
