package com.telmerex.flocker.common;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * Host of the music-player widget of the lock screen: the same host id (1024) that the lock
 * screen hosts the widget with, so an id allocated in the settings is shown there.
 */
public class MusicWidgetHost extends AppWidgetHost {
    private static final int HOST_ID = 1024;

    public MusicWidgetHost(Context context) {
        super(context, HOST_ID);
    }
}
