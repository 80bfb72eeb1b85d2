package com.brilezo.lock.object.functional;

import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.daemon.TaskHandler;
import com.telmerex.lib.log.FileLogger;

/**
 * Reloads the panel state: the toggles, the app positions and the app items, on the lock screen
 * as in the quick app screen.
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
            FastAppPanel.refreshAllToggles(owner);
            FastAppPanel.reloadAppPositions(owner);
            owner.loadAppItems();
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
