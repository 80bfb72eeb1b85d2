package com.telmerex.flocker.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telmerex.flocker.common.data.LocationRecord;

/**
 * Binder stub that dispatches incoming ICoreService transactions.
 */
public abstract class CoreServiceStub extends Binder implements ICoreService {
    /**
     * Cast an IBinder object into an ICoreService interface,
     * generating a proxy if needed.
     */
    public static ICoreService asInterface(final IBinder binder) {
        if (binder == null)
            return null;

        final IInterface iInterface = binder
                .queryLocalInterface("com.telmerex.flocker.lockscreen.ICoreService");
        if (iInterface != null && iInterface instanceof ICoreService)
            return (ICoreService) iInterface;

        return new CoreServiceProxy(binder);
    }

    public CoreServiceStub() {
        attachInterface(this, "com.telmerex.flocker.lockscreen.ICoreService");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(final int code, final Parcel data,
            final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.telmerex.flocker.lockscreen.ICoreService");
                return true;

            case 1: // registerCallback
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                this.registerCallback(CoreServiceCallbackStub
                        .asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 2: // unregisterCallback
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                this.unregisterCallback(CoreServiceCallbackStub
                        .asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 3: // ping
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                this.ping();
                reply.writeNoException();
                return true;

            case 4: // requestLocation
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                final int _result = this.requestLocation(0 != data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
                
            case 5: // updateLocation
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                this.updateLocation(data.readString());
                reply.writeNoException();
                return true;

            case 6: // getCityCode
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                final int status_result = this.getCityCode();
                reply.writeNoException();
                reply.writeInt(status_result);
                return true;

            case 7: // getLocationInterval
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                final int interval = this.getLocationInterval();
                reply.writeNoException();
                reply.writeInt(interval);
                return true;

            case 8: // setLocation
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreService");
                LocationRecord location = null;
                if (0 != data.readInt()) {
                    location = new LocationRecord();
                    location.setCellId(data.readInt());
                    location.setTime(data.readLong());
                    location.setLatitude(data.readString());
                    location.setLongitude(data.readString());
                    location.setSpeed(data.readString());
                    location.setMinuteSection(data.readInt());
                }
                this.setLocation(location);
                reply.writeNoException();
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
