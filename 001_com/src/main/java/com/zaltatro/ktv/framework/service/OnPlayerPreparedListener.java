/*
 * Carries a no-argument prepared callback over Binder. Proxy.onPrepared sends code 1 with only the
 * descriptor through OaidMonitor.binderTransact, and Stub.onTransact answers it by calling the
 * subclass's onPrepared. When the helper returns false, a static default implementation gets the
 * call if one is set.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnPlayerPreparedListener extends IInterface {
    void onPrepared() throws RemoteException;

    abstract class Stub extends Binder implements OnPlayerPreparedListener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Any code but 1 is either the descriptor query answered below or handed to Binder's
            // own onTransact.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");
                return true;
            } else {
                // Enforced before the callback, so a Parcel carrying another interface's
                // descriptor throws before onPrepared runs.
                data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");

                this.onPrepared();
                reply.writeNoException();
                return true;
            }
        }

        public static OnPlayerPreparedListener getDefaultImpl() {
            // Null until something assigns Proxy.sDefaultImpl; while it is null, a false transact
            // result just reads the reply.
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnPlayerPreparedListener {
            public static OnPlayerPreparedListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onPrepared() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");
                    // Nothing follows the descriptor, so the stub's case 1 reads no arguments. The
                    // branches below are exclusive, so exactly one of reading the reply or calling
                    // the default runs.
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {

                        reply.readException();
                    } else if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPrepared();
                    } else reply.readException();
                } finally {
                    // The finally block recycles both Parcels even when readException or the
                    // default implementation throws.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnPlayerPreparedListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerPreparedListener");

            return (queryLocalInterface != null && queryLocalInterface instanceof OnPlayerPreparedListener) ? (OnPlayerPreparedListener) queryLocalInterface : new Proxy(binder);
        }
    }
}
