/*
 * A no-op PlayStateListener binder stub whose every playback callback returns immediately, usable
 * wherever a player listener object is required but the events themselves are of no interest.
 */
package com.zaltatro.common.player.manager;

import android.os.RemoteException;

public class EmptyPlayerCallback extends PlayStateListener.Stub{

	@Override
	public void onPlay() throws RemoteException {
	}

	@Override
	public void onSeek(int ms) throws RemoteException {
	}

	@Override
	public void onBufferUpdate(int precent, int playProcess)
			throws RemoteException {
	}

	@Override
	public void onError(int what, int progress, String msg)
			throws RemoteException {
	}

	@Override
	public void onPause2() throws RemoteException {
	}

	/**
	 * Declared without RemoteException, which an override may omit, so code holding this class
	 * directly need not catch it for this call.
	 */
	@Override
	public void onPositionChanged(int curPoition, int total) {
	}

	@Override
	public void onStop2() throws RemoteException {
	}

	@Override
	public void onSizeChanged(int width, int height) throws RemoteException {
	}

	@Override
	public void onResume2() throws RemoteException {
	}

	@Override
	public void onCompletion() throws RemoteException {
	}

	@Override
	public void onPrepared() throws RemoteException {
	}

	@Override
	public void onBuffering() throws RemoteException {
	}

	@Override
	public void onRelease() throws RemoteException {
	}

	/**
	 * The two-code onError overload; like the three-argument one above, its codes are ignored.
	 */
	@Override
	public void onError(int what, int extra) throws RemoteException {
	}

	@Override
	public void onBufferingEnd() throws RemoteException {
	}

	@Override
	public void refreshAudioState() throws RemoteException {
	}

	@Override
	public void onLocalPlayStarted() throws RemoteException {
	}
}
