/*
 * Binder interface for the callbacks of a conversion job: start, progress against a total, and
 * finish. Only the receiving Stub is defined here. It dispatches by transaction code and reads no
 * payload except for progress. The codes do not follow declaration order: FIRST_CALL_TRANSACTION
 * is start, +1 is finish and +2 is progress, so any sender must use these numbers.
 */
package com.zaltatro.common.player.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaConvertStateListener extends IInterface {
    void onConvertStart() throws RemoteException;

    void onConvertProgress(int progress, int total) throws RemoteException;

    void onConvertFinish() throws RemoteException;

    public static abstract class Stub extends Binder implements IMediaConvertStateListener {
        public Stub() {
            // Attaching the descriptor lets same-process lookups through queryLocalInterface
            // return this object.
            attachInterface(this, "com.zaltatro.common.player.manager.IMediaConvertStateListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries with the same string that every call's token must
                    // match.
                    reply.writeString("com.zaltatro.common.player.manager.IMediaConvertStateListener");
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // Each case checks the caller's interface token before dispatching. A mismatch
                    // throws SecurityException.
                    data.enforceInterface("com.zaltatro.common.player.manager.IMediaConvertStateListener");
                    this.onConvertStart();
                    reply.writeNoException();
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION + 1: {
                    data.enforceInterface("com.zaltatro.common.player.manager.IMediaConvertStateListener");
                    this.onConvertFinish();
                    reply.writeNoException();
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION + 2: {
                    data.enforceInterface("com.zaltatro.common.player.manager.IMediaConvertStateListener");
                    int _arg0;
                    // Two ints are read in order, progress and then total, so the sender must
                    // write them in that order.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onConvertProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the three above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
