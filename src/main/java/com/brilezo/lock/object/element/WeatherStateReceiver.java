/*
 * Routes two weather broadcasts to the owning WeatherView, refreshing current weather or the
 * forecast only while its state equals 4; any other state ignores both.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WeatherStateReceiver extends BroadcastReceiver {

    final WeatherView owner;

    WeatherStateReceiver(WeatherView weatherView) {
        this.owner = weatherView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
		// A null action throws inside the try and is only printed.
		try {
			if (intent.getAction().equals("com.brilezo.lock.object.livewether")) {
				if (4 == owner.state) {
					owner.refreshCurrentWeather();
				}
			} else if (intent.getAction().equals("com.brilezo.lock.object.prewether")) {
				if (4 == owner.state) {
					owner.refreshForecast();
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
    }
}
