/*
 * Binder interface that delivers a session-change event, carrying an optional
 * KGPlayerSessionEntity, across process boundaries. Stub is the receiving side: onTransact unpacks
 * the parcel and calls onSessionChanged. asInterface hands callers the local object when one is in
 * this process, and otherwise wraps the binder in Proxy. Proxy writes the interface token, a
 * presence flag and the entity, then transacts through OaidMonitor wrappers. If the transaction
 * reports failure, it falls back to a default implementation when one is set.
 */
package com.zaltatro.common.player.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * listen the availability of player session
 *
 */
public interface IKGPlayerSessionListener extends IInterface {
    void onSessionChanged(KGPlayerSessionEntity entity) throws RemoteException;

    /**
     * binder stub
     *
     */
    public static abstract class Stub extends Binder implements IKGPlayerSessionListener {
        public Stub() {
            // Attaching the descriptor lets queryLocalInterface in the same process return this
            // object directly, skipping parceling.
            attachInterface(this, "com.zaltatro.common.player.manager.IKGPlayerSessionListener");
        }

        public static IKGPlayerSessionListener asInterface(IBinder b) {
            // A null binder yields a null listener rather than a proxy.
            if (b == null) {
                return null;
            }
            IInterface iin = b.queryLocalInterface("com.zaltatro.common.player.manager.IKGPlayerSessionListener");
            // A local object is used as is. Any other binder is wrapped, so each call becomes a
            // transaction.
            if (iin != null && iin instanceof IKGPlayerSessionListener) {
                return (IKGPlayerSessionListener) iin;
            }
            return new Proxy(b);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries so a remote caller can check which interface it
                // reached.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.zaltatro.common.player.manager.IKGPlayerSessionListener");
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // Checks the token the proxy writes first. Parcel.enforceInterface throws
                    // SecurityException on a mismatch.
                    data.enforceInterface("com.zaltatro.common.player.manager.IKGPlayerSessionListener");
                    KGPlayerSessionEntity _arg0;
                    // The flag int precedes the entity: 0 means null, and any other value means an
                    // entity follows. This must match the writeInt(1)/writeInt(0) written by the
                    // proxy.
                    if ((0 != data.readInt())) {
                        _arg0 = KGPlayerSessionEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSessionChanged(_arg0);
                    // Marks success so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static IKGPlayerSessionListener getDefaultImpl() {
            // Returns whatever Proxy.sDefaultImpl holds. The proxy uses it as a fallback when a
            // transaction fails.
            return Proxy.sDefaultImpl;
        }

        /**
         * proxy implementation
         *
         */
        private static class Proxy implements IKGPlayerSessionListener {
            public static IKGPlayerSessionListener sDefaultImpl;

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSessionChanged(KGPlayerSessionEntity data) throws RemoteException {
                // Parcels come from the pool and are recycled in the finally block, even when the
                // transaction throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes in first because the stub's enforceInterface reads it first.
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.player.manager.IKGPlayerSessionListener");
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FIRST_CALL_TRANSACTION matches the stub's case for onSessionChanged. Flags 0
                    // make the call synchronous, so a reply is expected.
                    boolean _status = OaidMonitor.binderTransact(remote, IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // On failure with a default implementation set, the call is made locally and
                    // returns without reading the reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSessionChanged(data);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

        }
    }
}
