package com.telmerex.lib.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver registered at run time with the filter its subclass builds. Registering twice or
 * unregistering when not registered does nothing.
 */
public abstract class MyBroadcastReceiver extends BroadcastReceiver {

    private boolean registered;

    /** @return the actions (and data) this receiver listens to */
    protected abstract IntentFilter createIntentFilter();

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = createIntentFilter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public synchronized void unregister(Context context) {
        if (!registered) {
            return;
        }
        registered = false;
        context.unregisterReceiver(this);
    }
}
