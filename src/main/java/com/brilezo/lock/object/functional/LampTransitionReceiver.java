/*
 * Forwards two broadcast actions to the owning LampTransition: one refreshes its featureEnabled
 * flag from isSwitchedOn(), the other calls its updateState().
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LampTransitionReceiver
extends BroadcastReceiver {

    /**
     * The LampTransition whose state this receiver writes to.
     */
    final LampTransition owner;

    LampTransitionReceiver(LampTransition lampTransition) {
        this.owner = lampTransition;

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.brilezo.lock.function.change")) {
                this.owner.featureEnabled = LampTransition.isSwitchedOn();
                return;
            }
            if ("com.brilezo.lock.lamp.change".equals(intent.getAction())) {
                this.owner.updateState();
                return;
            }
            // Any other action is ignored.
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
