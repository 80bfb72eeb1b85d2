/*
 * Handles two repeating messages on the owner's handler: 100 refreshes the configuration and
 * stores the refresh time, 200 sends a status report and stores the report time. Each case queues
 * its next run in a finally block, so a failed run still reschedules itself.
 */
package com.sydenix.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydenix.core.storage.DataStore;

/**
 * Runs the periodic jobs (100 and 200) and schedules their next run.
 * */
final class MaintenanceHandler implements Handler.Callback {
	final EventTracker owner;

	MaintenanceHandler(EventTracker tracker) {
		this.owner = tracker;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 100:
				try {
					this.owner.refreshConfig(null);
					long sysTime = System.currentTimeMillis();
					DataStore dataStore = new DataStore(this.owner.context);
					dataStore.setConfigRefreshTime(sysTime);
					dataStore.save();
				} catch (Throwable e) {
					if (DebugFlags.enabled) {
						Log.w("system.err", e);
					}
					e.printStackTrace();
				} finally {
					this.owner.handler.sendEmptyMessageDelayed(100, EventTracker.CONFIG_PERIOD);
				}
				break;
			case 200:
				try {
					this.owner.sendStatusReport(null);
					long sysTime = System.currentTimeMillis();
					DataStore dataStore = new DataStore(this.owner.context);
					dataStore.setReportTime(sysTime);
					dataStore.save();
				} catch (Throwable e) {
					if (DebugFlags.enabled) {
						Log.w("system.err", e);
					}
					e.printStackTrace();
				} finally {
					// The next report waits REPORT_PERIOD off Wi-Fi and 1800000 ms (30 minutes) on
					// Wi-Fi.
					this.owner.handler.sendEmptyMessageDelayed(200, !EventUtils.isWifiConnected(this.owner.context) ? EventTracker.REPORT_PERIOD
							: 1800000L);
				}
			}
		} catch (Throwable e) {
			if (DebugFlags.enabled) {
				Log.w("system.err", e);
			}
			e.printStackTrace();
		}
		// True is returned for every message, unknown codes included, so the handler does no
		// further handling.
		return true;
	}
}
