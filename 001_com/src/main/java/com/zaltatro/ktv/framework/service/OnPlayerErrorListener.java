/*
 * Reports a player error as two ints over Binder. The Proxy writes the descriptor, then what, then
 * extra, and sends code 1 through OaidMonitor.binderTransact. Stub.onTransact checks the
 * descriptor and reads the two ints back in the same order before calling onPlayerError on the
 * subclass. A false result from the helper routes the call to a static default implementation when
 * one is set.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnPlayerErrorListener extends IInterface {
    void onPlayerError(final int what, final int extra) throws RemoteException;

    abstract class Stub extends Binder implements OnPlayerErrorListener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }

                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerErrorListener");
                return true;
            } else {
                data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerErrorListener");

                // Java evaluates arguments left to right, so the first readInt yields what and the
                // second yields extra. For example, a Proxy call with what 100 and extra 5 arrives
                // here as (100, 5), and swapping the writes on the Proxy side would swap them
                // here.
                this.onPlayerError(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        public static OnPlayerErrorListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnPlayerErrorListener {
            public static OnPlayerErrorListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onPlayerError(final int what, final int extra) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerErrorListener");
                    data.writeInt(what);
                    // Written second, so it must stay the second read on the receiving side.
                    data.writeInt(extra);
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {

                        reply.readException();
                        return;
                    }
                    // On a false transact result the two ints go straight to the default
                    // implementation, and the filled data Parcel is discarded unread.
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPlayerError(what, extra);
                    } else {
                        reply.readException();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnPlayerErrorListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerErrorListener");

            // Null stays null; otherwise a matching local object is returned directly or the
            // binder is wrapped in a Proxy.
            return (queryLocalInterface != null && queryLocalInterface instanceof OnPlayerErrorListener) ? (OnPlayerErrorListener) queryLocalInterface : new Proxy(binder);
        }
    }
}
