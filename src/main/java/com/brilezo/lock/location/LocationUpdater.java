package com.brilezo.lock.location;

import com.brilezo.lock.service.LockLifeService;
import com.brilezo.lock.weather.CityCodeHelper;

/**
 * Keeps the device location and the weather up to date: the lock life service asks it on its
 * tick whether location work is on and when to refresh.
 */
public final class LocationUpdater {
	/** Minutes a location is kept before the next one is asked for. */
	static final int DEFAULT_INTERVAL = 30;

	/** Minutes between two location refreshes; 0 while location updates are off. */
	public static int interval;

	private LocationUpdater() {
	}

	/**
	 * Turn location updates on with the default interval, unless an interval is already set.
	 */
	public static void start() {
		if (interval <= 0) {
			interval = DEFAULT_INTERVAL;
		}
	}

	public static void setInterval(int minutes) {
		interval = minutes;
	}

	/**
	 * Ask the running lock life service for a new location, and bring the weather of the stored
	 * city up to date.
	 */
	public static void refresh() {
		LockLifeService service = LockLifeService.getInstance();
		if (service != null) {
			service.requestLocation();
		}
		CityCodeHelper.sync();
	}
}
