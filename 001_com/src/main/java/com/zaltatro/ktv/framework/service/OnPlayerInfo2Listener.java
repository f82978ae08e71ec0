/*
 * Sends one callback carrying two ints and a string over Binder. The Proxy writes the descriptor,
 * what, extra and the string in that order under code 1 and sends them through
 * OaidMonitor.binderTransact. Stub.onTransact reads them back in the same order and calls
 * onPlayerInfo2 on the subclass. If the helper returns false, a static default implementation
 * receives the call directly when one is set.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnPlayerInfo2Listener extends IInterface {
    void onPlayerInfo2(final int what, final int extra, final String s) throws RemoteException;

    abstract class Stub extends Binder implements OnPlayerInfo2Listener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerInfo2Listener");
                return true;
            } else {
                data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerInfo2Listener");
                // The three reads run left to right and must mirror the Proxy's writes: int, int,
                // then string. For example, (3, 7, "x") written by the Proxy arrives as what 3,
                // extra 7 and s "x".
                this.onPlayerInfo2(data.readInt(), data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
        }

        public static OnPlayerInfo2Listener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnPlayerInfo2Listener {
            public static OnPlayerInfo2Listener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onPlayerInfo2(final int what, final int extra, final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerInfo2Listener");
                    data.writeInt(what);
                    data.writeInt(extra);
                    // Parcel.writeString accepts null and the stub's readString then returns null,
                    // so s may be null on both sides.
                    data.writeString(s);
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {
                        reply.readException();
                        return;
                    }
                    if (Stub.getDefaultImpl() != null) {
                        // The default implementation gets the original three values, including a
                        // null string, without any Parcel round trip.
                        Stub.getDefaultImpl().onPlayerInfo2(what, extra, s);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Recycling in finally also covers the early returns and any RemoteException
                    // thrown by readException.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnPlayerInfo2Listener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerInfo2Listener");
            // Only an object that exists and implements this interface is returned directly;
            // otherwise a Proxy wraps the binder.
            if (queryLocalInterface != null && queryLocalInterface instanceof OnPlayerInfo2Listener) {
                return (OnPlayerInfo2Listener) queryLocalInterface;
            }
            return new Proxy(binder);
        }
    }
}
