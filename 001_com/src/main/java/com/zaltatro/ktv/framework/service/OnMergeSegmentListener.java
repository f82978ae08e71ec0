/*
 * Passes two callbacks across a Binder boundary. Stub.asInterface turns an IBinder into a
 * listener. Calls on the resulting Proxy are packed into a Parcel under a numeric code, handed to
 * OaidMonitor.binderTransact, and unpacked by Stub.onTransact, which invokes the callbacks a
 * concrete subclass supplies. Code 1 carries onSegmentMerged with one int and code 2 carries
 * onMergeFinished with none, so both sides must keep the same numbers and argument order. If the
 * transact helper returns false, the Proxy falls back to a static default implementation when one
 * is set.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnMergeSegmentListener extends IInterface {
    void onMergeFinished() throws RemoteException;

    void onSegmentMerged(final int index) throws RemoteException;

    abstract class Stub extends Binder implements OnMergeSegmentListener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // For this code the stub replies with its descriptor string alone and returns true,
            // without checking a token or calling a callback.
            if (code != 1598968902) {
                switch (code) {
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                    case 2: {
                        // Throws if the incoming Parcel does not open with this exact descriptor,
                        // so the string the Proxy writes must match it character for character.
                        data.enforceInterface("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
                        this.onMergeFinished();
                        reply.writeNoException();
                        return true;
                    }
                    case 1: {
                        data.enforceInterface("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
                        // Reads the one int the Proxy wrote under code 1; for example,
                        // onSegmentMerged(4) called on the Proxy arrives here as 4, with no range
                        // check.
                        this.onSegmentMerged(data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                }
            } else {
                reply.writeString("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
                return true;
            }
        }

        /**
         * Stays null unless something assigns Proxy.sDefaultImpl.
         */
        public static OnMergeSegmentListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnMergeSegmentListener {
            public static OnMergeSegmentListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onSegmentMerged(final int n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
                    data.writeInt(n);
                    // Code 1 must match the case in onTransact; flags 0 is not the one-way flag,
                    // so a reply is read back.
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {

                        reply.readException();
                        return;
                    }
                    // Reached only when the helper returns false; the call then goes to the
                    // default implementation instead of the remote side.
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSegmentMerged(n);
                        return;
                    }
                    reply.readException();
                } finally {
                    // The finally block runs on every exit, including the early returns, so each
                    // obtained Parcel is recycled once.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onMergeFinished() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
                    if (OaidMonitor.binderTransact(this.mRemote, 2, data, reply, 0)) {

                        reply.readException();
                        return;
                    }
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMergeFinished();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnMergeSegmentListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object registered under this descriptor is returned as is; anything else,
            // such as a remote binder, is wrapped in a Proxy.
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnMergeSegmentListener");
            if (queryLocalInterface != null && queryLocalInterface instanceof OnMergeSegmentListener) {
                return (OnMergeSegmentListener) queryLocalInterface;
            }
            return new Proxy(binder);
        }
    }
}
