package com.brilezo.lock.object.functional;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.lib.log.FileLogger;

/**
 * Reloads the panel state. onUnlocked and loadAppItems run only when the panel is not in
 * lockscreen mode.
 */
final class ReloadListener
    implements TaskHandler
{

    final FastAppPanel owner;

    ReloadListener(FastAppPanel fastapppanel)
    {
        super();
        owner = fastapppanel;
    }

    @Override
    public final void handle(TaskArgs taskargs)
    {
        try
        {
            if (!owner.lockscreenMode)
            {
                FastAppPanel.refreshAllToggles(owner);
            }
            FastAppPanel.reloadAppPositions(owner);
            if (!owner.lockscreenMode)
            {
                owner.loadAppItems();
            }
        }
        catch (Exception exception)
        {
            // lockscreenMode is added to the message so the log shows which path failed.
            FileLogger.logError("MELeFastApp reload() has error,isLocked" + owner.lockscreenMode);
            FileLogger.error(exception);
            exception.printStackTrace();
        }
    }
}
