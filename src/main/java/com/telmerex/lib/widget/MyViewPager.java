/*
 * A ViewPager whose drawing and touch interception catch any Throwable and log it to file instead
 * of letting it propagate; a failed intercept returns false, so the event is not taken from the
 * children.
 */
package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

public final class MyViewPager extends ViewPager {
    private static final String TAG = LibConfig.logTagPrefix + "MyViewPager";

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // @param canvas The Canvas to which the View is rendered.
    @Override
    public final void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Throwable ex) {
            FileLogger.warn(TAG, ex);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable ex) {
            FileLogger.warn(TAG, ex);
            return false;
        }
    }
}
