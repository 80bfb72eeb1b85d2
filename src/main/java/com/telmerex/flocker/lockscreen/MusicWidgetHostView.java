/*
 * Hosts an app widget on the lockscreen, keeping focus away from the widget's own views and
 * showing the app's own error layout when the widget cannot be displayed.
 */
package com.telmerex.flocker.lockscreen;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.telmerex.flocker.R;

public class MusicWidgetHostView extends AppWidgetHostView {
    private int orientation;
    private Context context;
    private LayoutInflater inflater;

    public MusicWidgetHostView(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
    }
    
    @Override
    public int getDescendantFocusability() {
        // FOCUS_BLOCK_DESCENDANTS lets the host view itself take focus but none of the widget's
        // child views.
        return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }
    
    @Override
    protected View getErrorView() {
        // Inflated with attachToRoot false so the returned view is not added to this host by the
        // inflater itself.
        return inflater.inflate(R.layout.appwidget_error, this, false);
    }
    
    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        this.orientation = context.getResources().getConfiguration().orientation;
        super.updateAppWidget(remoteViews);
    }
}
