/*
 * Forwards an info event of two ints over Binder. Proxy.onPlayerInfo writes the descriptor and the
 * two ints under code 1 and sends them through OaidMonitor.binderTransact. Stub.onTransact reads
 * them back in that order before calling the subclass's onPlayerInfo. A false helper result sends
 * the call to a static default implementation when one exists. The layout matches
 * OnPlayerErrorListener but uses a different descriptor, so a Parcel meant for one fails the
 * other's enforceInterface.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface OnPlayerInfoListener extends IInterface {
    void onPlayerInfo(final int what, final int extra) throws RemoteException;

    abstract class Stub extends Binder implements OnPlayerInfoListener {
        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerInfoListener");
                return true;
            } else {
                data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerInfoListener");
                // what is read first and extra second, matching the Proxy's writes; for example,
                // (2, 9) sent arrives as what 2 and extra 9.
                this.onPlayerInfo(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        public static OnPlayerInfoListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnPlayerInfoListener {
            public static OnPlayerInfoListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onPlayerInfo(final int what, final int extra) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerInfoListener");
                    data.writeInt(what);
                    data.writeInt(extra);
                    // A true result means the remote side handled code 1; readException then
                    // rethrows anything it recorded in reply.
                    if (OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0)) {
                        reply.readException();
                        return;
                    }
                    if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPlayerInfo(what, extra);
                        return;
                    }
                    // Reached only when the helper returned false and no default implementation is
                    // set.
                    reply.readException();
                } finally {
                    // Reply is recycled before data, and both happen on every exit path.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        public static OnPlayerInfoListener asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Looks up a local object by descriptor; a matching one skips Parcel packing, and
            // anything else is wrapped in a new Proxy.
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerInfoListener");
            if (queryLocalInterface != null && queryLocalInterface instanceof OnPlayerInfoListener) {
                return (OnPlayerInfoListener) queryLocalInterface;
            }
            return new Proxy(binder);
        }
    }
}
