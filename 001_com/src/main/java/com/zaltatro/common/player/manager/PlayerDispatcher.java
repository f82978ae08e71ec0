package com.zaltatro.common.player.manager;

import android.os.RemoteException;

/**
 * Delivers BaseRecorderManager's state codes to RecordStateListener callbacks on the dispatch
 * thread: 1 error(what, extra), 2 completion, 3 stop, 4 recording started, 5 prepared, 6
 * info(what, extra). The callbacks are the ones RecordManager, the listener of these codes, gives
 * each meaning (its onRecordProgress logs the error, onRecordUpdate the info, onRecordStop the
 * start, and onRecordPause starts the recorder once prepared). Any other code is dropped.
 */
public class PlayerDispatcher extends StateDispatcher<RecordStateListener> {

    @Override
    protected void dispatchToListener(RecordStateListener listener, StateEvent event) throws RemoteException {
        switch (event.type) {
            case 1:
                listener.onRecordProgress(event.arg1, event.arg2);
                break;
            case 2:
                listener.onRecordFinish();
                break;
            case 3:
                listener.onRecordStart();
                break;
            case 4:
                listener.onRecordStop();
                break;
            case 5:
                listener.onRecordPause();
                break;
            case 6:
                listener.onRecordUpdate(event.arg1, event.arg2);
                break;
            default:
                break;
        }
    }
}
