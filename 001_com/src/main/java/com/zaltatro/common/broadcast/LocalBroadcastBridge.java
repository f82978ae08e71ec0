/*
 * Receives intents through the IBroadcast stub and re-sends them on this process's
 * LocalBroadcastManager.
 */
package com.zaltatro.common.broadcast;

import android.content.Intent;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltatro.common.app.KGCommonApplication;

public class LocalBroadcastBridge extends IBroadcast.BroadcastStub {

	@Override
	public void send(Intent intent) throws RemoteException {
		// Uses the app class loader so extras holding the app's own Parcelable classes can
		// unmarshal.
		intent.setExtrasClassLoader(KGCommonApplication.getContext().getClassLoader());
		LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).sendBroadcast(intent);
	}

}
