package com.telmerex.flocker.lockscreen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that forwards ICoreService calls to a remote binder.
 */
final class CoreServiceProxy implements ICoreService {
    private IBinder remote;

    CoreServiceProxy(final IBinder remote) {
        this.remote = remote;
    }

    public final int queryFlag(final boolean flag) throws RemoteException {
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

    public final void stop() throws RemoteException {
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

    public final void registerCallback(final CoreServiceCallback2 callback)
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

    public final void killApp(String pkgName) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreService");
            data.writeString(pkgName);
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

    public final int getStatus() throws RemoteException {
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

    public final void unregisterCallback(CoreServiceCallback2 callback)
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
}
