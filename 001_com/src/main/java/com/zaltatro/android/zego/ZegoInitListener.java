/*
 * Defines a one-call binder callback that reports whether an initialization succeeded. Stub is the
 * receiving side and Proxy2 the calling side. The proxy writes the descriptor token and the
 * boolean, as an int, into a Parcel and sends transaction code 1. Stub.onTransact reads them back
 * in the same order and calls onInitResult. Both sides must use the same descriptor string and
 * code for the call to be dispatched.
 */
package com.zaltatro.android.zego;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface ZegoInitListener extends IInterface {
    void onInitResult(boolean success) throws RemoteException;

    abstract class Stub extends Binder
            implements ZegoInitListener {

        /**
         * A null binder gives null. A same-process binder whose local interface matches the
         * descriptor is returned as is, so calls on it skip parceling. Any other binder is wrapped
         * in a Proxy2 that marshals each call.
         */
        public static ZegoInitListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface =
                    iBinder.queryLocalInterface("com.zaltatro.android.zego.IZegoInitListener");
            if (iInterface != null && iInterface instanceof ZegoInitListener) {
                return (ZegoInitListener) iInterface;
            }
            return new Proxy2(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags)
                throws RemoteException {
            if (code == 1) {
                // Rejects a parcel written for another descriptor before any argument is read.
                data.enforceInterface("com.zaltatro.android.zego.IZegoInitListener");
                // The proxy writes 1 for true and 0 for false; any non-zero int is read as true
                // here.
                onInitResult(data.readInt() != 0);
                reply.writeNoException();
                return true;
            } else if (code == 1598968902) {
                // interface descriptor query
                reply.writeString("com.zaltatro.android.zego.IZegoInitListener");
                return true;
            }
            // Codes other than 1 and the descriptor query fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side wrapper whose only state is the remote binder; asBinder hands that binder
         * back.
         */
        private static class Proxy2 implements ZegoInitListener {

            public static ZegoInitListener defaultImpl;

            private IBinder remote;

            Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInitResult(boolean result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoInitListener");
                    data.writeInt(result ? 1 : 0);
                    // Flags 0 makes this a two-way call that waits for the reply. If the transact
                    // helper returns false and a default implementation is set, the call goes to
                    // that default locally and the reply is never read. Otherwise readException
                    // rethrows any exception the receiving side wrote.
                    if (!OaidMonitor.binderTransact(remote, 1, data, reply, 0)
                            && ZegoInitListener.Stub.getDefaultImpl() != null) {
                        ZegoInitListener.Stub.getDefaultImpl().onInitResult(result);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Both pooled parcels are recycled on every path, including the early return
                    // and thrown exceptions.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        /**
         * Returns the static default that the proxy's fallback path consults when a transaction
         * returns false.
         */
        public static ZegoInitListener getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }
}
