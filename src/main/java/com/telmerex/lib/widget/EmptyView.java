/*
 * Shows a list's empty-state placeholder, either a progress view or an image that depends on an
 * int state code. The constructor inflates the layout and caches its two child views. setState
 * maps the code through a lookup table to one of four display cases, each showing one child and,
 * for the image, choosing its drawable.
 */
package com.telmerex.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.lib.R;

/**
 * 列表中的空view.
 */
public final class EmptyView extends LinearLayout {

    private int state = EmptyStates.LOADING;

    /**
     * Static and filled on the first construction, then shared by every instance.
     */
    public static int[] STATE_VALUES;

    private MyImageView progressView;

    private ImageView imageView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (STATE_VALUES == null) {
            STATE_VALUES = EmptyStates.values();
        }
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
        progressView = (MyImageView) findViewById(R.id.empty_view_progress);
        imageView = (ImageView) findViewById(R.id.empty_view_image);
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        if (state != this.state) {
            // NO_DATA is ignored while the view shows CONNECTION_FAILED or SERVER_ERROR; any other
            // new state is accepted.
            if (state != EmptyStates.NO_DATA || (this.state != EmptyStates.CONNECTION_FAILED && this.state != EmptyStates.SERVER_ERROR)) {
                this.state = state;
                try {
                    // states start at 1, the switch map is indexed from 0
                    switch (EmptyStateSwitchMap.CASES[this.state - 1]) {
                        // Only case 1 shows the progress view; cases 2 to 4 show the image with a
                        // different drawable each.
                        case 1:
                            progressView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            break;

                        case 2:
                            progressView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setBackgroundResource(R.drawable.empty_view_nodata);
                            break;

                        case 3:
                            progressView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setBackgroundResource(R.drawable.empty_view_server_error);
                            break;

                        case 4:
                            progressView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setBackgroundResource(R.drawable.empty_view_connection_failed);
                            break;

                        // A code whose index falls outside CASES throws, and the catch swallows
                        // it; the new state is already stored, so the views keep their previous
                        // look.
                        default:
                            // noop
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }
}
