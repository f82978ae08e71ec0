/*
 * Wraps a PlayStateListener in a binder stub that holds it only through a WeakReference, so
 * registering this wrapper does not by itself keep the real listener alive. Each callback reads
 * the reference and forwards the call with the same arguments. Once the listener has been
 * garbage-collected, the call is dropped without error. A RemoteException thrown by the wrapped
 * listener passes straight back to the caller.
 */
package com.zaltatro.common.player.manager;

import android.os.RemoteException;

import java.lang.ref.WeakReference;

public class WeakPlayerCallback extends PlayStateListener.Stub {

	/**
	 * Cleared by the garbage collector when nothing else strongly references the listener; after
	 * that, get() returns null for good.
	 */
	private WeakReference<PlayStateListener> listenerRef;
	/**
	 * A null listener is accepted; its reference then always yields null and every callback
	 * becomes a no-op.
	 */
	public WeakPlayerCallback(PlayStateListener listener) {
		listenerRef = new WeakReference<PlayStateListener>(listener);
	}
	
	
	@Override
	public void onPlay() throws RemoteException {
		// Read into a local first so the listener cannot be collected between the null check and
		// the call.
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onPlay();
		}
	}

	@Override
	public void onPause2() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onPause2();
		}
	}

	@Override
	public void onStop2() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onStop2();
		}
	}

	@Override
	public void onRelease() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onRelease();
		}
	}

	@Override
	public void onCompletion() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onCompletion();
		}
	}

	@Override
	public void onResume2() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onResume2();
		}
	}

	@Override
	public void onBufferUpdate(int precent, int playProcess)
			throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onBufferUpdate(precent,playProcess);
		}
	}

	@Override
	public void onSizeChanged(int width, int height) throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onSizeChanged(width, height);
		}
	}

	/**
	 * Three-argument overload carrying a code, a progress value and a message, forwarded to the
	 * matching overload of the wrapped listener.
	 */
	@Override
	public void onError(int what, int progress, String msg)
			throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onError(what,progress,msg);
		}
	}

	@Override
	public void onPrepared() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onPrepared();
		}
	}

	@Override
	public void onSeek(int ms) throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onSeek(ms);
		}
	}

	@Override
	public void onBuffering() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onBuffering();
		}
	}

	/**
	 * Declares RemoteException here because it can propagate one from the wrapped listener.
	 */
	@Override
	public void onPositionChanged(int curPoition, int total) 
			throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onPositionChanged(curPoition,total);
		}
	}

	/**
	 * Forwarded only to the two-argument onError; the three-argument overload is not involved.
	 */
	@Override
	public void onError(int what, int extra) throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onError(what, extra);
		}
	}

	@Override
	public void onBufferingEnd() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onBufferingEnd();
		}
	}

	@Override
	public void refreshAudioState() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.refreshAudioState();
		}
	}

	/**
	 * Like every other callback here, this does nothing once the listener has been collected.
	 */
	@Override
	public void onLocalPlayStarted() throws RemoteException {
		if (listenerRef != null) {
			PlayStateListener listener = listenerRef.get();
			if (listener != null)
				listener.onLocalPlayStarted();
		}
	}

}
