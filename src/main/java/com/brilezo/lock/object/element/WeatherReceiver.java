/*
 * Forwards two broadcast actions to its WeatherDigitsView: the live action reruns onLoadStart and
 * the forecast action reruns loadForecast. Other actions are ignored, and exceptions are printed.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WeatherReceiver extends BroadcastReceiver {

    final WeatherDigitsView owner;

    WeatherReceiver(final WeatherDigitsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.brilezo.lock.object.livewether")) {
                owner.onLoadStart();
            } else if (intent.getAction().equals("com.brilezo.lock.object.prewether")) {
                owner.loadForecast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
