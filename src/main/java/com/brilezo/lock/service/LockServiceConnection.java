package com.brilezo.lock.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telmerex.flocker.lockscreen.CoreServiceStub;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.weather.CityCodeHelper;

final class LockServiceConnection implements ServiceConnection {
    /**
     * outer bounds class instance
     */
    final LockLifeService service;

    LockServiceConnection(LockLifeService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.service.locationHelper = CoreServiceStub.asInterface(service);
            this.service.locationHelper.registerCallback(this.service.lockscreenCallback);
            int cityCode = this.service.locationHelper.getCityCode();
            if (cityCode <= 0) {
                this.service.locationHelper.requestLocation(
                        AppUtils.isNetworkConnected(this.service.getApplicationContext()));
            } else {
                CityCodeHelper.save(cityCode);
            }
        } catch (Exception e) {
            FileLogger.logError("Lock life service onServiceConnected() exception:");
            FileLogger.error(e);
        } finally {
            CityCodeHelper.flush();
            CityCodeHelper.sync();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        try {
            this.service.locationHelper.unregisterCallback(this.service.lockscreenCallback);
        } catch (Exception e) {
        }
    }
}
