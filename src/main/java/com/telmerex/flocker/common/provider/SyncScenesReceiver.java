/*
 * Starts the provider's scene sync thread in response to broadcasts, with a different rule for
 * each kind of action. The sync-again action starts it whenever storage is available and no thread
 * is recorded. Any other action also needs the provider's syncPending flag to be set, and clears
 * that flag. On both paths, a non-null syncThread on the provider blocks a new start, and this
 * receiver sets that field before calling start().
 */
package com.telmerex.flocker.common.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;

final class SyncScenesReceiver extends BroadcastReceiver {
    final LockscreenProvider provider;

    SyncScenesReceiver(final LockscreenProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Putting the literal first means an intent with no action gives false instead of
        // throwing, so such an intent takes the else branch.
        if ("com.brilezo.lock.sync_local_scene_again".equals(intent.getAction())) {
            // The log lines only report the values that the condition below tests; they change no
            // state.
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Core",
                        "SyncScenes intent  " + intent.getAction());
                FileLogger.debug("FL.Core",
                        "SyncScenes intent  sdCardIsReady :" + FlockerUtils.isStorageAvailable());
                FileLogger.debug("FL.Core",
                        "SyncScenes intent  mSyncScenesThread is null:" + (null == provider.syncThread));
            }
            if (FlockerUtils.isStorageAvailable() && (null == provider.syncThread)) {
                provider.syncThread = new SyncScenesThread(provider);
                provider.syncThread.start();
            }
        } else {
            // other actions only start a sync that was deferred until storage was ready
            if (AppFeatures.debugLog) {
                FileLogger.debug("FL.Core",
                        "SyncScenes intent  " + intent.getAction());
                FileLogger.debug("FL.Core",
                        "SyncScenes intent  mSartAfterStorageReady :" + provider.syncPending);
                FileLogger.debug("FL.Core",
                        "SyncScenes intent  sdCardIsReady :" + FlockerUtils.isStorageAvailable());
                FileLogger.debug("FL.Core",
                        "SyncScenes intent  mSyncScenesThread is null:" + (null == provider.syncThread));
            }
            // All three must hold: for example, with storage ready and no thread but syncPending
            // false, nothing starts and the flag stays false.
            if (FlockerUtils.isStorageAvailable() && provider.syncPending && (null == provider.syncThread)) {
                // Clearing the flag before the start means later broadcasts of other actions start
                // nothing until syncPending is set true again.
                provider.syncPending = false;
                provider.syncThread = new SyncScenesThread(provider);
                provider.syncThread.start();
            }
        }
    }
}
