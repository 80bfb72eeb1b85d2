/*
 * Connects the settings activity to the core service. On connect it wraps the binder with
 * CoreServiceStub.asInterface, stores the result in coreBinder and registers the activity's
 * coreListener for callbacks, logging if that remote call fails. On disconnect coreBinder is set
 * back to null, so code using it sees null until the next connection.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.telmerex.flocker.lockscreen.CoreServiceStub;

final class PrefsServiceConnection implements ServiceConnection {
    final BaseSettingActivity activity;

    PrefsServiceConnection(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.coreBinder = CoreServiceStub.asInterface(service);
        try {
            this.activity.coreBinder.registerCallback(this.activity.coreListener);
        } catch (RemoteException e) {
            Log.e("FL.App", "Failed to register IPrefsServiceCallback", e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.coreBinder = null;
    }
}
