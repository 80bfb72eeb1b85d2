/*
 * Receives clock, date and timezone broadcasts for one TimeWidget, refreshes its 12-hour flag from
 * the system setting and pushes the current time into updateTime.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.util.Calendar;

final class TimeChangeReceiver extends BroadcastReceiver {
	final TimeWidget owner;

	TimeChangeReceiver(TimeWidget obj) {
		super();
		owner = obj;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// The flag is read on each broadcast, so a changed 24-hour setting applies on the next
			// tick.
			owner.use12HourFormat = !DateFormat.is24HourFormat(context);
			Calendar cl = Calendar.getInstance();
			owner.updateTime(cl);
            cl.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
