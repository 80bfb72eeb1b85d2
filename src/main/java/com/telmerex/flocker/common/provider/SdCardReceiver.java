/*
 * On any broadcast, starts a scene sync thread on the owning provider, but only when storage is
 * available and the provider has no sync thread recorded.
 */
package com.telmerex.flocker.common.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.telmerex.flocker.common.FlockerUtils;

final class SdCardReceiver extends BroadcastReceiver {
    final LockscreenProvider provider;

    SdCardReceiver(final LockscreenProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // syncThread is assigned before start(), so a later broadcast sees it non-null and does
        // not start a second thread.
        if (FlockerUtils.isStorageAvailable() && (null == provider.syncThread)) {
            provider.syncThread = new SyncScenesThread(provider);
            provider.syncThread.start();
        }
    }
}
