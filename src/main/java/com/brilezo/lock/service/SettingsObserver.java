package com.brilezo.lock.service;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.content.BaseContentObserver;

final class SettingsObserver extends BaseContentObserver {
    /**
     * outer bounds class instance
     */
    final FastAppService service;

    public SettingsObserver(FastAppService service, Handler handler) {
        super(service, handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (AppFeatures.debugLog) {
            Log.d("FL.Core", "Settings changed");
        }
        onChange(selfChange, null);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        if (AppFeatures.debugLog) {
            Log.d("FL.Core", "Settings changed: " + uri);
        }
        SharedPreferences p = FlockerUtils.getPrefs(FLockerApp.appContext);
        String value = p.getString("prefs_desksprite_showtype_list", "");
        service.spriteEnabled = "1".equals(value);
    }
}
