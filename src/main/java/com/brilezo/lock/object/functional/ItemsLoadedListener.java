/*
 * Task handler that, for each of the panel's first pageCount shortcuts, puts a Sprite holding that
 * AdInfo's banner bitmap into adImages at the same index, skipping null entries, and then marks
 * the panel's ads as loaded. Any exception is logged and ends the loop, and markAdLoaded is then
 * not called.
 */
package com.brilezo.lock.object.functional;

import com.taltenia.Sprite;
import com.brilezo.lock.sync.BannerManager;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.flocker.common.data.AdInfo;
import com.telmerex.lib.log.FileLogger;

final class ItemsLoadedListener
    implements TaskHandler
{

    final FastAppPanel owner;

    ItemsLoadedListener(FastAppPanel fastapppanel)
    {
        super();
        owner = fastapppanel;
    }

    @Override
    public final void handle(TaskArgs taskargs)
    {
        try
        {
            for (int i = 0; i < owner.pageCount; i++)
            {
                AdInfo adinfo = owner.shortcutList.get(i);
                if (adinfo == null)
                {
                    continue;
                }
                owner.adImages[i] = new Sprite();
                owner.adImages[i].setBitmap(BannerManager.getInstance().loadBannerBitmap(adinfo));
            }
            FastAppPanel.markAdLoaded(owner);
        }
        catch (Exception exception)
        {
            FileLogger.error(exception);
        }
    }
}
