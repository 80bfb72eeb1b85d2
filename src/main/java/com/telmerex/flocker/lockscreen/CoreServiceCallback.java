/*
 * Implements the service's remote interface on top of CoreServiceStub by forwarding each call to
 * state held by CoreService. Location requests and the interval go to its locationHelper, and
 * callback registration goes to its callbacks list. City matching goes to LocationHelper, and
 * reported locations go to LocationLog.
 */
package com.telmerex.flocker.lockscreen;

import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.LocationHelper;
import com.telmerex.flocker.common.data.LocationLog;
import com.telmerex.flocker.common.data.LocationRecord;
import com.telmerex.lib.log.FileLogger;

final class CoreServiceCallback extends CoreServiceStub {
	final CoreService service;

	CoreServiceCallback(CoreService service) {
		this.service = service;
	}

	@Override
	public final int requestLocation(boolean lockscreenOn) {
		// Returns 0 when the location helper has not been created yet; getLocationInterval uses
		// the same fallback.
		return service.locationHelper != null ? service.locationHelper.requestLocation(lockscreenOn) : 0;
	}

	@Override
	public final void ping() {
	}

	@Override
	public final void registerCallback(ICoreServiceCallback callback) {
		if (callback != null) {
			service.callbacks.register(callback);
		}
	}

	@Override
	public final void updateLocation(String city) {
		try {
			LocationHelper.matchCity(service, city);
		} catch (Exception ex) {
			FileLogger.error(ex);
		}
	}

	@Override
	public final int getCityCode() {
		int cityCode = -1;
		try {
			// Preferences are loaded lazily and stored back on the service, so the first caller
			// creates the instance the service keeps using.
			if (service.prefs == null) {
				service.prefs = FlockerUtils.getPrefs(service.getApplicationContext());
			}
			// -1 means no city code is stored, and it is also what the method returns when reading
			// fails.
			cityCode = service.prefs.getInt("prefs_city_code", -1);
		} catch (Exception ex) {
			FileLogger.error(ex);
			ex.printStackTrace();
		}
		return cityCode;
	}

	@Override
	public final void unregisterCallback(ICoreServiceCallback callback) {
		if (callback != null) {
			service.callbacks.unregister(callback);
		}
	}

	@Override
	public final int getLocationInterval() {
		return service.locationHelper != null ? service.locationHelper.getLocationInterval() : 0;
	}

	@Override
	public final void setLocation(LocationRecord location) {
		if (location != null) {
			LocationLog.insertLocation(service, location);
		}
	}
}
