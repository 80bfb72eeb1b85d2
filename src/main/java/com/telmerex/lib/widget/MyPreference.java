package com.telmerex.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.R;
import com.telmerex.lib.log.FileLogger;

/**
 * Preference with a grouped background chosen by position (top, middle, bottom, or standalone) and
 * an optional right arrow whose icon shows the unread state.
 */
public class MyPreference extends Preference {
    private static final String TAG = LibConfig.logTagPrefix + "MyPreference";

    private static final OnPreferenceClickListener defaultClickListener = new PreferenceClickHandler();

    private OnPreferenceClickListener clickListener;
    private int position;
    private ViewGroup widgetFrame;
    private boolean showArrow;
    private boolean unread;

    public MyPreference(Context context) {
        this(context, null);
    }

    public MyPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PositionablePreference, defStyle, 0);
        // 背景位置，默认为单独一项
        position = a.getInt(0, 3);
        showArrow = a.getBoolean(1, true);
        if (showArrow) {
            setWidgetLayoutResource(R.layout.preference_widget_right_arrow);
        }
        a.recycle();
    }

    /**
     * 0 is top, 1 is middle, 2 is bottom, and any other value is standalone. A null view is
     * ignored.
     */
    public static void setBackgroundForPosition(View v, int position) {
        if (v != null) {
            switch (position) {
                case 0:
                    v.setBackgroundResource(R.drawable.bg_preference_top);
                    break;
                case 1:
                    v.setBackgroundResource(R.drawable.bg_preference_middle);
                    break;
                case 2:
                    v.setBackgroundResource(R.drawable.bg_preference_bottom);
                    break;
                default:
                    v.setBackgroundResource(R.drawable.bg_preference);
                    break;
            }
        }
    }

    /**
     * With smartUpdate, only the icon changes and visibility is left alone. Expects the arrow
     * ImageView as child 0 of widget_frame.
     */
    private void updateView(boolean smartUpdate) {
        if (widgetFrame != null) {
            if (!smartUpdate) {
                widgetFrame.setVisibility(showArrow ? View.VISIBLE : View.GONE);
            }
            if (showArrow) {
                ImageView iconArrow = (ImageView) widgetFrame.getChildAt(0);
                iconArrow.setImageResource(unread ? R.drawable.ic_preference_unread : R.drawable.ic_preference);
            }
        }
    }

    public final void adjustForMiui() {
        // 0 selects the top background from the next bind onward.
        position = 0;
    }

    public final void setUnread(boolean unread, boolean refresh) {
        if (this.unread != unread) {
            this.unread = unread;
            // When refresh is false, only the flag changes, and the icon follows at the next bind.
            if (refresh) {
                updateView(true);
            }
        }
    }

    public final void markUnread() {
        setUnread(true, false);
    }

    public final boolean isUnread() {
        return unread;
    }

    @Override
    public OnPreferenceClickListener getOnPreferenceClickListener() {
        return clickListener;
    }

    /**
     * On every getView, picks the listener the platform sees: defaultClickListener when an intent
     * is set, otherwise clickListener.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (getIntent() != null) {
            super.setOnPreferenceClickListener(defaultClickListener);
        } else {
            super.setOnPreferenceClickListener(clickListener);
        }
        // Cleared so that only the frame from this view's onBindView gets updated.
        widgetFrame = null;
        try {
            return super.getView(convertView, parent);
        } catch (Throwable ex) {
            FileLogger.warn(TAG, "Exception in Preference.getView()", ex);
            // On failure, logs and returns null.
            return null;
        }
    }

    @Override
    protected void onBindView(View view) {
        if (view != null) {
            super.onBindView(view);

            widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
            updateView(false);

            setBackgroundForPosition(view.findViewById(R.id.preference_background), position);
        }
    }

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        // With an intent set, the caller's listener is only stored; the platform keeps
        // defaultClickListener.
        if (getIntent() != null) {
            clickListener = onPreferenceClickListener;
        } else {
            super.setOnPreferenceClickListener(onPreferenceClickListener);
        }
    }

}
