/*
 * Background task that fetches the banner list and stores it in the activity's bannerApps field.
 * It turns each banner's image path into a file URI under the storage path, then hands the URIs to
 * the activity's image switcher and makes the switcher visible. The activity is held through a
 * weak reference.
 */
package com.telmerex.flocker.settings;

import android.net.Uri;
import android.view.View;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.sync.BannerManager;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.lib.device2.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LoadPreviewImagesTask extends TaskExecutor
{

    public LoadPreviewImagesTask(PopAppScreenActivity popappscreenactivity)
    {
        activityRef = new WeakReference(popappscreenactivity);
    }

    private List loadImages()
    {
        try
        {
            ((PopAppScreenActivity)activityRef.get()).bannerApps = BannerManager.getInstance().getBannerList(3);
            if(((PopAppScreenActivity)activityRef.get()).bannerApps != null)
            {
                int count = ((PopAppScreenActivity)activityRef.get()).bannerApps.size();
                if(count > 0)
                {
                    ArrayList arraylist = new ArrayList(count);
                    Iterator iterator = ((PopAppScreenActivity)activityRef.get()).bannerApps.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        AdInfo adinfo = (AdInfo)iterator.next();
                        arraylist.add(Uri.parse((new StringBuilder("file://")).append(GlobalParam.getStoragePath()).append(adinfo.getImageSdUrl()).toString()));
                    } while(true);
                    return arraylist;
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Null comes back for a null or empty banner list and on any exception. onPostExecute then
        // leaves the switcher unchanged.
        return null;
    }

    protected final Object doInBackground(Object params[])
    {
        return loadImages();
    }

    protected final void onPostExecute(Object result)
    {
        List list = (List)result;
        // The switcher is updated only when the task is not cancelled, the activity still exists,
        // the switcher exists and at least one URI was built.
        if(!isCancelled() && activityRef != null && activityRef.get() != null && ((PopAppScreenActivity)activityRef.get()).imageSwitcher != null && list != null && list.size() > 0)
        {
            ((PopAppScreenActivity)activityRef.get()).imageSwitcher.setImageUris(list);
            ((PopAppScreenActivity)activityRef.get()).imageSwitcher.setVisibility(View.VISIBLE);
        }
    }

    private final WeakReference activityRef;
}
