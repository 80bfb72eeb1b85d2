package com.daldarix.upsdk.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A figure that counts up to its value when it comes into view (see {@link MagicScrollView}).
 */
public class MagicTextView extends TextView {
    private static final int STEPS = 20;
    private static final long STEP_MS = 30;
    private double value;
    private int center;
    private boolean shown;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The value to show; it is shown at once and counted up again when scrolled into view. */
    public void setValue(double value) {
        this.value = value;
        shown = false;
        setText(format(value));
    }

    /** The view's vertical position in the window, checked against the visible area. */
    public void setCenter(int y) {
        center = y;
    }

    int getCenter() {
        return center;
    }

    /** Counts from 0 up to the value, once per value. */
    void showCount() {
        if (shown) {
            return;
        }
        shown = true;
        for (int i = 1; i <= STEPS; i++) {
            final double v = value * i / STEPS;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setText(format(v));
                }
            }, STEP_MS * i);
        }
    }

    private static String format(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
