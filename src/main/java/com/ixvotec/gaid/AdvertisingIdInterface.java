/*
 * Binder interface that returns an identifier string and a boolean tracking flag; both calls may
 * throw RemoteException.
 */
package com.ixvotec.gaid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {

	String getId() throws RemoteException;

	boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException;

}
