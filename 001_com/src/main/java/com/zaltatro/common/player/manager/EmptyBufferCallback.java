/*
 * A no-op RecordStateListener binder stub: each recording callback returns at once, so it can be
 * handed to any API that needs a recording listener when no reaction to recording events is
 * wanted.
 */
package com.zaltatro.common.player.manager;

import android.os.RemoteException;

public class EmptyBufferCallback extends RecordStateListener.Stub {

	@Override
	public void onRecordStart() throws RemoteException {
	}

	@Override
	public void onRecordProgress(int time, int processId)
			throws RemoteException {
	}

	@Override
	public void onRecordPause() throws RemoteException {
	}

	@Override
	public void onRecordUpdate(int amp, int processId) throws RemoteException {
	}

	@Override
	public void onRecordStop() throws RemoteException {
	}

	@Override
	public void onRecordFinish() throws RemoteException {
	}

}
