/*
 * Click handler for the banner image switcher. It reads the switcher's current index and runs the
 * matching ad's action with its parameters through FlockerFunction.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.flocker.settings.function.FlockerFunction;

import java.util.List;

final class ListItemClickListener
    implements View.OnClickListener
{
    final PopAppScreenActivity activity;
    final List items;

    ListItemClickListener(PopAppScreenActivity activity, List list)
    {
        this.activity = activity;
        items = list;
    }

    public final void onClick(View view)
    {
        int index = activity.imageSwitcher.getCurrentIndex();
        // An index outside the item list is ignored, for example index 3 when there are three
        // items.
        if(index >= 0 && index < items.size())
        {
            AdInfo adinfo = (AdInfo)items.get(index);
            FlockerFunction.doAction(activity, adinfo.getAction(), adinfo.getActionParams());
        }
    }
}
