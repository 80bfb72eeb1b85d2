/*
 * Calls BubbleContainer.rebuildVisibleItems when the function-change broadcast arrives, so the
 * shown items follow the new preference; any exception, such as a missing action, is printed and
 * the broadcast ignored.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BubbleReceiver extends BroadcastReceiver {
    final BubbleContainer owner;

    BubbleReceiver(BubbleContainer owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.brilezo.lock.function.change")) {
                this.owner.rebuildVisibleItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
