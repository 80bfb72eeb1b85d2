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
            // A null action throws here and is caught below. The three reload calls run only when
            // the container holds no items; a non-empty list stays as it is after onLoadStart().
            if (intent.getAction().equals("com.brilezo.lock.fastapp.change")) {
                this.manager.onLoadStart();
                if (this.manager.items == null || this.manager.items.size() == 0) {
                    EdgeContainer.access$3400(this.manager);
                    EdgeContainer.access$3500(this.manager);
                    EdgeContainer.access$3600(this.manager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
