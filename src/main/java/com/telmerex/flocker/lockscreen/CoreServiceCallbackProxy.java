package com.telmerex.flocker.lockscreen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that forwards callback messages to a remote binder.
 */
final class CoreServiceCallbackProxy implements ICoreServiceCallback {
    private IBinder remote;

    CoreServiceCallbackProxy(final IBinder remote) {
        this.remote = remote;
    }

    public final void onMessage(final String message) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.telmerex.flocker.lockscreen.ICoreServiceCallback");
            data.writeString(message);
            remote.transact(1, data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    public final IBinder asBinder() {
        return remote;
    }
}
