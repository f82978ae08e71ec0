package com.zaltatro.framework.service.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback of a recording made by the playback service: started, completed (with the
 * recorded time and the file), failed, and progress or other notes.
 */
public interface PlayStatusCallback extends IInterface {

    void onKGRecordStart() throws RemoteException;

    void onKGRecordComplete(long recordTime, String filePath) throws RemoteException;

    void onKGRecordError(int what, int extra) throws RemoteException;

    void onKGRecordInfo(int what, int extra) throws RemoteException;

    abstract class Stub extends Binder implements PlayStatusCallback {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.c.PlayStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
