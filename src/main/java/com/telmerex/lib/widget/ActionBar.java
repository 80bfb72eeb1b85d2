/*
 * Shows a horizontal bar of equal-width clickable items, reports the clicked item's id to a
 * listener, and shows or hides itself either at once or by animating its height. addItem builds
 * each item as a TextView with text and an icon above it, or with the icon alone as its
 * background. The first positive measurement fixes the expanded height and captures the layout
 * params that later height changes mutate and reapply. show and hide post a message to the bar's
 * own Handler, and handleMessage resizes the bar and reposts that message until 400 ms have
 * passed.
 */
package com.telmerex.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.R;
import com.telmerex.lib.log.FileLogger;

import java.lang.reflect.Method;

public class ActionBar extends LinearLayout implements Handler.Callback, android.view.View.OnClickListener {

    private static final String TAG = LibConfig.logTagPrefix + "ActionBar";

    /**
     * Current state of the bar: View.VISIBLE, View.GONE or -1 before the first change.
     */
    private int visibility = -1;

    /**
     * Wall-clock time in ms when the current animation began; handleMessage measures progress from
     * it and resets it to 0 once done.
     */
    private long animStartTime;

    /**
     * View.VISIBLE or View.GONE while a show or hide animation is running, -1 when idle; show and
     * hide use it to tell a running animation from one that must be reversed.
     */
    private int animTarget = -1;

    /**
     * Tab listener interface.
     */
    private OnIndexChangedListener actionListener;

    /**
     * Bound to the constructing thread's looper with this bar as callback; message what 1 drives a
     * show step and 2 a hide step.
     */
    private Handler handler;

    /**
     * Null until the first positive measurement; the same object is changed and passed back to
     * setLayoutParams on every height change.
     */
    private ViewGroup.LayoutParams layoutParams;

    /**
     * Width 0 with weight 1, so all items split the bar's width equally; one instance is shared by
     * every child.
     */
    private LinearLayout.LayoutParams childLayoutParams;

    /**
     * 动画参数
     */
    private Interpolator interpolator;

    /**
     * 展开后ActionBar的高度
     */
    private int expandedHeight;

    /**
     * Item text size in pixels, 15 unless the first attribute of the QlActionBar styleable
     * supplies a dimension.
     */
    private int textSize = 15;

    /**
     * 图标底部间距
     */
    private int iconPadding;

    /**
     * TextView's non-public setRawTextSize(float), which takes pixels; stays null if the lookup
     * fails, and addItem then keeps the TextView's own size.
     */
    private Method rawTextSizeMethod;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        // consume touch event
        setClickable(true);
        childLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        handler = new Handler(this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.QlActionBar, 0, 0);
        textSize = ta.getDimensionPixelSize(0, textSize);
        ta.recycle();
        try {
            rawTextSizeMethod = TextView.class.getDeclaredMethod("setRawTextSize", float.class);
            rawTextSizeMethod.setAccessible(true);
        } catch (Throwable t) {
            // ignored
        }
    }

    private void requestFocusBar() {
        visibility = View.VISIBLE;
        requestFocus();
    }

    public final void disableSecondItem() {
        // Looks up the child whose id is 2, as assigned through addItem's id argument.
        findViewById(2).setEnabled(false);
    }

    /**
     * 设置图标底部间距.
     *
     * @param padding 底部间距
     */
    public final void setIconPadding(int padding) {
        iconPadding = padding;
    }

    /**
     * 根据给定的文本资源创建标签.
     *
     * @param id 标签id
     * @param strRes 文本资源
     * @param drawRes 图标资源
     */
    public final void addItemFromResource(int id, int strRes, int drawRes) {
        final String text;
        // A resource id of 0 or less means no text, so addItem will use the icon as the
        // background.
        if (strRes > 0) {
            text = getResources().getText(strRes).toString();
        } else {
            text = null;
        }
        addItem(id, text, drawRes);
    }

    public final void addItem(int id, String text, int drawRes) {
        final TextView tv = new TextView(getContext());
        tv.setClickable(true);
        tv.setId(id);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(this);

        // With text, the icon is drawn above it; with null or empty text, drawRes becomes the
        // whole background.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            float textSize = this.textSize;
            try {
                // A failed lookup leaves the method null, so invoke throws and the catch keeps the
                // default size.
                rawTextSizeMethod.invoke(tv, textSize);
            } catch (Throwable t) {
                // ignored
            }

            if (drawRes > 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, drawRes, 0, 0);
                if (iconPadding > 0) {
                    tv.setCompoundDrawablePadding(iconPadding);
                }
            }
        } else {
            tv.setBackgroundResource(drawRes);
        }
        // The id set above is the value onClick later passes to the listener.
        addView(tv, childLayoutParams);
    }

    /**
     * Sets the action listener interface.
     *
     * @param listener The listener.
     */
    public final void setActionListener(OnIndexChangedListener listener) {
        actionListener = listener;
    }

    /**
     * Shows the ActionBar.
     *
     * @param animate tag if use animation.
     */
    public final void show(boolean animate) {
        if (visibility == View.VISIBLE) {
            return;
        }

        try {
            if (!animate) {
                // An earlier hide only shrinks the height to 0 without changing View visibility,
                // so in that case the expanded height is restored instead.
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                } else {
                    layoutParams.height = expandedHeight;
                    setLayoutParams(layoutParams);
                }
                requestFocusBar();
            } else {
                switch (animTarget) {
                    case View.GONE:
                        // reverse
                        break;

                    // A show animation is already in progress, so starting another would restart
                    // its timing.
                    case View.VISIBLE:
                        // running
                        return;

                    default:
                        // -1
                        break;
                }
                // animation, changed the animation target
                if (animTarget != -1) {
                    // Reversing a hide: pending hide steps are dropped and the bar snaps to fully
                    // collapsed before growing again.
                    handler.removeCallbacksAndMessages(null);
                    layoutParams.height = 0;
                    visibility = View.GONE;
                    setLayoutParams(layoutParams);
                }
                animTarget = View.VISIBLE;
                animStartTime = System.currentTimeMillis();

                handler.sendEmptyMessage(1);
            }
        } catch (NullPointerException npe) {
            // Reached when layoutParams is still null because the bar has not been measured yet.
            FileLogger.warn(TAG, "NullPointException in show; " + "mLayoutParams = null ? " + (layoutParams == null)
                    + ", mHandler = null ? " + (handler == null));
        }
    }

    /**
     * Hide the ActionBar.
     */
    public final void hide() {
        if (visibility == View.GONE) {
            return;
        }

        try {
            switch (animTarget) {
                case View.VISIBLE:
                    // reverse
                    break;

                case View.GONE:
                    // running
                    return;

                default:
                    // -1
                    break;
            }
            // animation, changed the animation target
            if (animTarget != -1) {
                // Reversing a show: pending show steps are dropped and the bar snaps to full
                // height before collapsing.
                handler.removeCallbacksAndMessages(null);
                visibility = View.VISIBLE;
                layoutParams.height = expandedHeight;
                setLayoutParams(layoutParams);
            }
            animTarget = View.GONE;
            animStartTime = System.currentTimeMillis();

            handler.sendEmptyMessage(2);
        } catch (NullPointerException npe) {
            FileLogger.warn(TAG, "NullPointException in hide; " + "mLayoutParams = null ? " + (layoutParams == null)
                    + ", mHandler = null ? " + (handler == null));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (layoutParams != null) {
            long elapsed = System.currentTimeMillis() - animStartTime;
            // The animation lasts 400 ms. Example: after 200 ms progress is 0.5, the default
            // DecelerateInterpolator gives 1 - 0.5² = 0.75, so with expandedHeight 120 a show step
            // sets 90 and a hide step sets 30.
            float progress = elapsed / (float) 400;
            if (progress > 1.0f) {
                animStartTime = 0;
                animTarget = -1;
                if (msg.what == 1) { // show
                    // should show immediately
                    layoutParams.height = expandedHeight;
                    requestFocusBar();
                } else { // hide
                    layoutParams.height = 0;
                    visibility = View.GONE;
                }
            } else { // animating
                if (interpolator == null) {
                    interpolator = new DecelerateInterpolator();
                }
                float interpolation = interpolator.getInterpolation(progress);
                if (msg.what == 1) { // show
                    layoutParams.height = (int) (interpolation * expandedHeight);
                } else { // hide
                    layoutParams.height = expandedHeight - (int) (interpolation * expandedHeight);
                }
                // Reposts the same what, so the step keeps the direction chosen by show or hide.
                handler.sendEmptyMessageDelayed(msg.what, 1);
            }
            setLayoutParams(layoutParams);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            actionListener.onIndexChanged(v.getId());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // expandedHeight stays 0 until a measurement yields a positive height, so capture repeats
        // on each measure until then.
        if (expandedHeight <= 0) {
            expandedHeight = getMeasuredHeight();
            layoutParams = getLayoutParams();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // window 失去焦点时，立即结束动画，直接切换到目标状态
        if (!hasFocus && layoutParams != null) {
            handler.removeCallbacksAndMessages(null);
            // If no animation is running, animTarget is -1, so the height becomes 0 and visibility
            // becomes -1.
            layoutParams.height = animTarget == View.VISIBLE ? expandedHeight : 0;
            visibility = animTarget;
            animTarget = -1;
            setLayoutParams(layoutParams);
        }
    }
}
