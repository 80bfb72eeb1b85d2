/*
 * Reacts to app state change broadcasts by updating the matching entry in the activity's app list.
 * It asks the activity's handler for a redraw when that row is on screen and persists the new
 * state through AppDao. The broadcast carries a position hint and an app id. The id is what must
 * match, and the position is used directly only when it falls inside the list.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppInfo;
import com.telmerex.lib.log.FileLogger;

import java.util.Iterator;

final class AppListStateReceiver extends BroadcastReceiver
{
    final PopAppScreenActivity activity;

    AppListStateReceiver(PopAppScreenActivity activity)
    {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        try
        {
            // Other actions are ignored. A missing extras bundle throws, and the catch below logs
            // the failure.
            if("telmerex.broadcast.action_app.state.change".equals(intent.getAction()))
            {
                int progress = intent.getExtras().getInt("progress");
                int state = intent.getExtras().getInt("state");
                int position = intent.getExtras().getInt("position");
                int appId = intent.getExtras().getInt("appId");
                if(activity.apps != null)
                {
                    AppInfo appinfo;
                    // position out of range: look the app up by its id instead
                    if(position < 0 || position > activity.apps.size() - 1)
                    {
                        // If no entry has the broadcast id, appinfo stays null and nothing is
                        // changed.
                        appinfo = null;
                        int index = 0;
                        for(Iterator iterator = activity.apps.iterator(); iterator.hasNext();)
                        {
                            AppInfo candidate = (AppInfo)iterator.next();
                            if(candidate.getAppId() == appId)
                            {
                                appinfo = candidate;
                                position = index;
                                break;
                            }
                            index++;
                        }

                    } else
                    {
                        appinfo = activity.apps.get(position);
                    }
                    // A state of 0 is dropped. So is an entry whose id differs from the broadcast
                    // id, for example position 3 holding app 12 when the broadcast names app 15.
                    if(appinfo != null && appId == appinfo.getAppId() && state != 0)
                    {
                        // state 5 is kept as state 4
                        if(state == 5)
                            state = 4;
                        appinfo.setAppStatus(state);
                        appinfo.setSortKey(progress);
                        // Only rows between firstVisibleItem and lastVisibleItem send message 2,
                        // so updates to off-screen rows request no redraw.
                        if(position >= activity.firstVisibleItem && position <= activity.lastVisibleItem)
                            activity.handler.sendEmptyMessage(2);
                        // State 2 is applied to the in-memory entry but is not written through
                        // AppDao.
                        if(state != 2)
                            AppDao.updateAppStatus(activity, state, appinfo.getAppId());
                    }
                }
            }
        }
        catch(Exception exception)
        {
            FileLogger.error("FL.App", "receive broadcast failed", exception);
        }
    }
}
