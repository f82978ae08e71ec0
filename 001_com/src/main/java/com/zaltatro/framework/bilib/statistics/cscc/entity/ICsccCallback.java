package com.zaltatro.framework.bilib.statistics.cscc.entity;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICsccCallback extends IInterface {
	/**
	 * Receives the server response. RemoteException signals a failed binder call.
	 */
	public void onData(String response) throws RemoteException;
}
