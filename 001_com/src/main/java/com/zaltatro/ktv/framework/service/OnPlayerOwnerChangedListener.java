/*
 * Sends one int to a listener over Binder. Proxy.onOwnerChanged writes the descriptor and the int
 * under code 1 and passes them to OaidMonitor.binderTransact. Stub.onTransact checks the
 * descriptor, reads the int and calls onOwnerChanged on the subclass. If the helper returns false,
 * the int goes straight to a static default implementation when one is set, and the Parcels are
 * recycled in every case.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnPlayerOwnerChangedListener extends IInterface {
    void onOwnerChanged(final int n) throws RemoteException;

    abstract class Stub extends Binder implements OnPlayerOwnerChangedListener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Code 1 is the only callback code; the descriptor query is answered without a token
            // check, and other codes go to Binder.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");
                return true;
            } else {
                data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");
                // The int arrives exactly as the Proxy wrote it with no range check, so 0 and
                // negative values reach onOwnerChanged too.
                this.onOwnerChanged(data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        public static OnPlayerOwnerChangedListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnPlayerOwnerChangedListener {
            /**
             * Static and shared by all Proxy instances of this interface; Stub.getDefaultImpl
             * reads it on each fallback.
             */
            public static OnPlayerOwnerChangedListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onOwnerChanged(final int n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");
                    // Must follow the descriptor so that the stub's enforceInterface and readInt
                    // consume the Parcel in the same order.
                    data.writeInt(n);
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {
                        reply.readException();
                        return;
                    }
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onOwnerChanged(n);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnPlayerOwnerChangedListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerOwnerChangedListener");
            // A local object found under this descriptor is used as is only if it implements this
            // interface; otherwise a Proxy is built.
            if (queryLocalInterface != null && queryLocalInterface instanceof OnPlayerOwnerChangedListener) {
                return (OnPlayerOwnerChangedListener) queryLocalInterface;
            }
            return new Proxy(binder);
        }
    }
}
