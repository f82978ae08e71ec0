/*
 * Delivers three buffering callbacks across a Binder boundary with the same Stub and Proxy
 * pairing. The Proxy writes the descriptor and any argument into a Parcel and sends it through
 * OaidMonitor.binderTransact. Stub.onTransact reads it back and calls the matching abstract
 * method. Codes are fixed per method: 1 is onBufferStart, 2 is onBufferEnd and 3 is
 * onBufferUpdate, the only one carrying an int. The receiving subclass sees calls in whatever
 * order the sender issues them, because nothing here enforces start before update or end.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnPlayerBufferListener extends IInterface {
    void onBufferEnd() throws RemoteException;

    void onBufferStart() throws RemoteException;

    void onBufferUpdate(final int n) throws RemoteException;

    /**
     * Abstract, so a concrete subclass must supply asBinder and all three callbacks before it can
     * be handed out as a binder.
     */
    abstract class Stub extends Binder implements OnPlayerBufferListener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != 1598968902) {
                switch (code) {
                    default: {
                        // Codes other than 1, 2, 3 and the descriptor query are passed to Binder's
                        // own onTransact rather than rejected here.
                        return super.onTransact(code, data, reply, flags);
                    }
                    case 3: {
                        data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
                        // The int is read after enforceInterface has consumed the descriptor,
                        // matching the Proxy's write order; for example, onBufferUpdate(75) on the
                        // Proxy arrives here as 75, unchecked.
                        this.onBufferUpdate(data.readInt());
                        // Records success in reply so the caller's readException returns without
                        // throwing.
                        reply.writeNoException();
                        return true;
                    }
                    case 2: {
                        data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
                        this.onBufferEnd();
                        reply.writeNoException();
                        return true;
                    }
                    case 1: {
                        data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
                        this.onBufferStart();
                        reply.writeNoException();
                        return true;
                    }
                }
            } else {
                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
                return true;
            }
        }

        public static OnPlayerBufferListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnPlayerBufferListener {
            public static OnPlayerBufferListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onBufferStart() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
                    // No argument follows the descriptor for code 1, so the stub's case 1 reads
                    // nothing further.
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {

                        reply.readException();
                        return;
                    }
                    // This fallback is taken only when the transact helper returns false and a
                    // default implementation exists; the reply is then never read.
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onBufferStart();
                        return;
                    }
                    // With no default set, reply.readException still runs before returning, as on
                    // the success path.
                    reply.readException();
                } finally {
                    // Recycles reply before data on every exit path, including the early returns
                    // and a thrown exception.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onBufferEnd() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
                    if (OaidMonitor.binderTransact(this.mRemote, 2, data, reply, 0)) {

                        reply.readException();
                        return;
                    }
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onBufferEnd();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onBufferUpdate(final int n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
                    // The int must be written after the descriptor, because the stub enforces the
                    // descriptor first and then reads this value.
                    data.writeInt(n);
                    // Code 3 pairs with the stub case that reads one int; renumbering either side
                    // alone would route the call to the wrong callback.
                    if (OaidMonitor.binderTransact(this.mRemote, 3, data, reply, 0)) {

                        reply.readException();
                        return;
                    }
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onBufferUpdate(n);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnPlayerBufferListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns a local object for this descriptor directly when it implements the
            // interface; otherwise every call goes through a new Proxy around the binder.
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerBufferListener");
            if (queryLocalInterface != null && queryLocalInterface instanceof OnPlayerBufferListener) {
                return (OnPlayerBufferListener) queryLocalInterface;
            }
            return new Proxy(binder);
        }
    }
}
