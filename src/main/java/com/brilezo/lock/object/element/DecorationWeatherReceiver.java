/*
 * Forwards the live and previous weather broadcasts to its decoration panel: both actions call
 * updateWeatherAction, other actions are ignored, and any exception, including one from a missing
 * action, is printed.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DecorationWeatherReceiver extends BroadcastReceiver {
    final DecorationElement panel;

    DecorationWeatherReceiver(DecorationElement decorationElement) {
        panel = decorationElement;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.brilezo.lock.object.livewether")) {
                panel.updateWeatherAction();
            } else if (intent.getAction().equals("com.brilezo.lock.object.prewether")) {
                panel.updateWeatherAction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
