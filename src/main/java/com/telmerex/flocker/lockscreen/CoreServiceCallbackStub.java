package com.telmerex.flocker.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for implementing callbacks used with CoreService.
 */
public abstract class CoreServiceCallbackStub extends Binder implements
        ICoreServiceCallback {
    /**
     * Cast an IBinder object into an ICoreServiceCallback interface,
     * generating a proxy if needed.
     */
    public static ICoreServiceCallback asInterface(final IBinder binder) {
        if (binder == null)
            return null;

        final IInterface iinterface = binder
                .queryLocalInterface("com.telmerex.flocker.lockscreen.ICoreServiceCallback");
        if (iinterface != null
                && iinterface instanceof ICoreServiceCallback)
            return (ICoreServiceCallback) iinterface;

        return new CoreServiceCallbackProxy(binder);
    }

    public CoreServiceCallbackStub() {
        attachInterface(this, "com.telmerex.flocker.lockscreen.ICoreServiceCallback");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.telmerex.flocker.lockscreen.ICoreServiceCallback");
                return true;

            case 1: // onMessage (one-way, no reply)
                data.enforceInterface("com.telmerex.flocker.lockscreen.ICoreServiceCallback");
                final String message = data.readString();
                this.onMessage(message);
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
