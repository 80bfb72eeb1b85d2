package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FastAppChangeReceiver extends BroadcastReceiver {
    final EdgeContainer manager;

    FastAppChangeReceiver(EdgeContainer edgeContainer) {
        this.manager = edgeContainer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // A null action throws here and is caught below. When the reloaded list is empty there
            // is no hint, no intro animation and no deferred post-draw, as in setErrorListener.
            if (intent.getAction().equals("com.brilezo.lock.fastapp.change")) {
                this.manager.reloadApps();
                if (this.manager.items == null || this.manager.items.size() == 0) {
                    this.manager.firstLaunch = false;
                    this.manager.pendingLoad = false;
                    this.manager.showHint = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
