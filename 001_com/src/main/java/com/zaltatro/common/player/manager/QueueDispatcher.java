package com.zaltatro.common.player.manager;

import android.os.RemoteException;

/**
 * Delivers BasePlayerManager's state codes to PlayStateListener callbacks on the dispatch thread.
 * Codes: 1 BufferingStart, 2 BufferingEnd, 3 Play, 4 Pause, 5 Error(what, extra), 6 Stop (end of
 * the track), 7 Info(what, extra[, data]), 8 PrepareEnd, 9 SeekEnd, 10 BufferingPercentUpdate(0,
 * percent), 11 VideoSizeChange(width, height). Info is the only event with text, and goes to the
 * three-argument onError. Any other code is dropped.
 */
public class QueueDispatcher extends StateDispatcher<PlayStateListener> {

    @Override
    protected void dispatchToListener(PlayStateListener listener, StateEvent event) throws RemoteException {
        switch (event.type) {
            case 1:
                listener.onBuffering();
                break;
            case 2:
                listener.onBufferingEnd();
                break;
            case 3:
                listener.onPlay();
                break;
            case 4:
                listener.onPause2();
                break;
            case 5:
                listener.onError(event.arg1, event.arg2);
                break;
            case 6:
                listener.onCompletion();
                break;
            case 7:
                listener.onError(event.arg1, event.arg2, event.text);
                break;
            case 8:
                listener.onPrepared();
                break;
            case 9:
                listener.onSeek(event.arg1);
                break;
            case 10:
                listener.onBufferUpdate(event.arg1, event.arg2);
                break;
            case 11:
                listener.onSizeChanged(event.arg1, event.arg2);
                break;
            default:
                break;
        }
    }
}
