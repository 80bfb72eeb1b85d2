package com.telmerex.flocker.lockscreen;

import android.os.IInterface;
import android.os.RemoteException;

import com.telmerex.flocker.common.data.LocationRecord;

/**
 * Binder interface of CoreService, reached by binding with the action
 * com.telmerex.flocker.START_CORE_SERVICE. CoreServiceStub dispatches it, CoreServiceProxy sends
 * it and CoreServiceCallback implements it in the service.
 */
public interface ICoreService extends IInterface {

    public void registerCallback(ICoreServiceCallback callback) throws RemoteException;

    public void unregisterCallback(ICoreServiceCallback callback) throws RemoteException;

    public void ping() throws RemoteException;

    /**
     * Asks the service's location helper for a new location; the found city reaches the
     * registered callbacks.
     */
    public int requestLocation(boolean networkConnected) throws RemoteException;

    /**
     * Matches the city name to a city record and stores its code.
     */
    public void updateLocation(String city) throws RemoteException;

    public int getCityCode() throws RemoteException;

    public int getLocationInterval() throws RemoteException;

    /**
     * Stores a location record in the location log.
     */
    public void setLocation(LocationRecord location) throws RemoteException;
}
