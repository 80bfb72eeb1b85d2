package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.Date;

/**
 * Mirrors the weather, battery and clock broadcasts into the owning BatteryWeatherClock. Any
 * exception is printed and swallowed, so nothing escapes onReceive.
 */
final class BatteryWeatherClockReceiver extends BroadcastReceiver {

    final BatteryWeatherClock owner;

    BatteryWeatherClockReceiver(BatteryWeatherClock owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if ("com.brilezo.lock.object.livewether".equals(action)) {
                // An empty message shows the loading placeholder again.
                String text = intent.getStringExtra("WetherMsg");
                owner.weatherText = TextUtils.isEmpty(text) ? BatteryWeatherClock.emptyText : text;
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras default to level 0 and scale 100, as in onLoadStart.
                owner.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                owner.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                owner.charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING;
                // The charging animation restarts from the current charge fraction.
                if (owner.charging && owner.batteryScale > 0) {
                    owner.lightningAlpha = owner.batteryLevel / owner.batteryScale;
                }
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)) {
                // The Time and Date are rebuilt from the current moment; onInit refreshes the
                // digits from them.
                owner.time = new Time();
                owner.time.setToNow();
                owner.date = new Date(System.currentTimeMillis());
                owner.lastHour = owner.time.hour;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
