package com.zaltatro.android.kuqun.player;

import android.os.RemoteException;

/**
 * Hears the kuqun player play one path (a voice message, a song or a file) that the playback
 * service handed it: the play started (hadBuffered: the path had been buffered before), or it
 * finished with a status (4 a network failure) and the progress it reached. The player calls in
 * from the service, so each hook may throw RemoteException.
 */
public interface KuqunPlayerCallback {

    void onPlayStart(String playPath, boolean hadBuffered) throws RemoteException;

    void onPlayFinished(String playPath, int status, boolean hadBuffered, int process) throws RemoteException;
}
