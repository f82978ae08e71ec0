/*
 * Carries a single no-argument completion callback over Binder. Proxy.onCompletion sends code 1
 * with only the descriptor through OaidMonitor.binderTransact, and Stub.onTransact answers code 1
 * by calling the subclass's onCompletion. When the helper returns false, the Proxy calls a static
 * default implementation if one exists.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnPlayerCompletionListener extends IInterface {
    void onCompletion() throws RemoteException;

    abstract class Stub extends Binder implements OnPlayerCompletionListener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only code 1 reaches the callback; the descriptor query is answered below, and any
            // other code goes to Binder's own handling.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }

                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");
                return true;
            } else {
                // The token check comes before the callback, so a Parcel written for a different
                // interface throws here and onCompletion never runs.
                data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");

                this.onCompletion();
                // Written only after onCompletion returns normally; if the callback throws, this
                // line is skipped.
                reply.writeNoException();
                return true;
            }
        }

        public static OnPlayerCompletionListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnPlayerCompletionListener {
            public static OnPlayerCompletionListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onCompletion() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");
                    // The three branches are exclusive: a true result reads the reply, and a false
                    // one uses the default implementation if one is present and otherwise still
                    // reads the reply.
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {

                        reply.readException();
                    } else if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCompletion();
                    } else reply.readException();
                } finally {
                    // Both Parcels are recycled whichever branch ran or threw.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnPlayerCompletionListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerCompletionListener");

            // A null binder gives null; a local object implementing the interface is reused, and
            // anything else becomes a Proxy.
            return (queryLocalInterface != null && queryLocalInterface instanceof OnPlayerCompletionListener) ? (OnPlayerCompletionListener) queryLocalInterface : new Proxy(binder);
        }
    }
}
