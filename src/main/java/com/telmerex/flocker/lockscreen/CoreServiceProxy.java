package com.telmerex.flocker.lockscreen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.telmerex.flocker.common.data.LocationRecord;

/**
 * Client-side proxy that forwards ICoreService calls to a remote binder.
 */
final class CoreServiceProxy implements ICoreService {
    private IBinder remote;

    CoreServiceProxy(final IBinder remote) {
        this.remote = remote;
    }

    public final int requestLocation(final boolean flag) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            data.writeInt(flag ? 1 : 0);
            remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void ping() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void registerCallback(final ICoreServiceCallback callback)
            throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            data.writeStrongBinder((callback != null) ? callback.asBinder()
                    : null);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void updateLocation(String city) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            data.writeString(city);
            remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final IBinder asBinder() {
        return remote;
    }

    public final int getCityCode() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            remote.transact(6, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void unregisterCallback(ICoreServiceCallback callback)
            throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            data.writeStrongBinder((callback != null) ? callback.asBinder()
                    : null);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final int getLocationInterval() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            remote.transact(7, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void setLocation(LocationRecord location) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            if (location != null) {
                data.writeInt(1);
                data.writeInt(location.getCellId());
                data.writeLong(location.getTime());
                data.writeString(location.getLatitude());
                data.writeString(location.getLongitude());
                data.writeString(location.getSpeed());
                data.writeInt(location.getMinuteSection());
            } else {
                data.writeInt(0);
            }
            remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
