package com.sydenix.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts of the SDK's uploads: timely data sent, error data sent and failed sends.
 */
final class Statistics {

	private static final String PREFS = "sydenix_statistics";

	private static Statistics instance;

	private int timelySent;
	private int errSent;
	private int sendFailed;

	private Statistics() {
		SharedPreferences sp = prefs();
		if (sp != null) {
			timelySent = sp.getInt("timely_sent", 0);
			errSent = sp.getInt("err_sent", 0);
			sendFailed = sp.getInt("send_failed", 0);
		}
	}

	static synchronized Statistics getInstance() {
		if (instance == null) {
			instance = new Statistics();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		Context context = EventTracker.getInstance().context;
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	synchronized void onTimelySent() {
		timelySent++;
	}

	synchronized void onErrSent() {
		errSent++;
	}

	synchronized void onSendFailed() {
		sendFailed++;
	}

	/** Writes the counts out. */
	synchronized void save() {
		SharedPreferences sp = prefs();
		if (sp != null) {
			sp.edit().putInt("timely_sent", timelySent).putInt("err_sent", errSent)
					.putInt("send_failed", sendFailed).apply();
		}
	}
}
