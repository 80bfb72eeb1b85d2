package com.brilezo.lock.service;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.lockscreen.CoreServiceCallbackStub;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.weather.CityCodeHelper;

final class LockLifeLocationListener extends CoreServiceCallbackStub {
    /**
     * outer bounds class instance
     */
    final LockLifeService service;

    LockLifeLocationListener(LockLifeService service) {
        this.service = service;
    }

    @Override
    public final void onMessage(String message) {
        try {
            this.service.locationHelper.updateLocation(message);
            int cityCode = this.service.locationHelper.getCityCode();
            if (cityCode > 0 && cityCode != CityCodeHelper.cityCode) {
                CityCodeHelper.save(cityCode);
            }
            WeatherPrefs prefs = new WeatherPrefs(FLockerApp.appContext);
            prefs.setLastLocationTime(System.currentTimeMillis());
            prefs.flush();
        } catch (Exception e) {
            FileLogger.logError("Lock life service onLocationUpdate() exception:");
            FileLogger.error(e);
            e.printStackTrace();
        }
    }
}
