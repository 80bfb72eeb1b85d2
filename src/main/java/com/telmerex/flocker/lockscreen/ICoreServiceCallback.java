package com.telmerex.flocker.lockscreen;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface through which CoreService delivers messages.
 */
public interface ICoreServiceCallback extends IInterface {
    public void onMessage(String message) throws RemoteException;
}
