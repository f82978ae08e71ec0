/*
 * Defines a cross-process callback interface with three one-argument notifications, plus the
 * Binder plumbing that carries them. The receiving side extends ForeCommonStub, whose onTransact
 * checks the descriptor, reads the argument from the incoming Parcel and calls the matching
 * method. Callers get an instance through asInterface, which returns the local object when the
 * binder is in the same process and otherwise wraps it in ForeCommonProxy. The proxy sends the
 * same descriptor and argument under transaction codes 1 to 3, so both sides must agree on what
 * each code means.
 */
package com.zaltatro.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface ForeCommon extends IInterface {
    void onCodeChanged(final int code) throws RemoteException;

    void onAccountChanged(final String jsonStr) throws RemoteException;

    void onUnicomStatus(final int code) throws RemoteException;

    /**
     * The constructor attaches this object under its descriptor, which lets queryLocalInterface
     * find it from the same process.
     */
    abstract class ForeCommonStub extends Binder implements ForeCommon {
        public ForeCommonStub() {
            this.attachInterface(this, "com.zaltatro.common.service.IForeCommon");
        }

        /**
         * A null binder gives null. A binder whose local interface matches is returned directly,
         * so in-process calls skip parceling. Any other binder gets a new proxy.
         */
        public static ForeCommon asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface("com.zaltatro.common.service.IForeCommon");
            if (iin != null && iin instanceof ForeCommon) {
                return (ForeCommon) iin;
            }
            return new ForeCommonProxy(obj);
        }

        /**
         * Codes follow the proxy, not the declaration order: 1 is onCodeChanged, 2 is
         * onUnicomStatus and 3 is onAccountChanged. Any other code goes to Binder's own handling.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                // INTERFACE_TRANSACTION
                case 1598968902: {
                    reply.writeString("com.zaltatro.common.service.IForeCommon");
                    return true;
                }
                case 1: {
                    // enforceInterface throws SecurityException when the caller wrote a different
                    // descriptor, so a mismatched client is never dispatched.
                    data.enforceInterface("com.zaltatro.common.service.IForeCommon");
                    this.onCodeChanged(data.readInt());
                    // Marks the reply as successful, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.zaltatro.common.service.IForeCommon");
                    this.onUnicomStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.zaltatro.common.service.IForeCommon");
                    // The string is passed on exactly as read, including null.
                    this.onAccountChanged(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
        }

        public static ForeCommon getDefaultImpl() {
            return ForeCommonProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class ForeCommonProxy implements ForeCommon {
            /**
             * Each proxy method uses this fallback only when the transaction reports false. While
             * it is null, the method goes on to readException instead.
             */
            public static ForeCommon sDefaultImpl;
            private IBinder remote;

            ForeCommonProxy(final IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCodeChanged(final int mCode) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    // The descriptor is written before the argument, in the order onTransact reads
                    // them.
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IForeCommon");
                    _data.writeInt(mCode);
                    // If the transaction reports false and a default implementation is set, the
                    // call runs on that object locally and the reply is never read.
                    if (!OaidMonitor.binderTransact(this.remote, 1, _data, _reply, 0) && ForeCommon.ForeCommonStub.getDefaultImpl() != null) {
                        ForeCommon.ForeCommonStub.getDefaultImpl().onCodeChanged(mCode);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are handed to parcelRecycle in finally, so this happens even on
                    // the early fallback return or when a call throws.
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void onUnicomStatus(final int code) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IForeCommon");
                    // Sent under code 2, which matches the onUnicomStatus case in onTransact.
                    _data.writeInt(code);
                    if (!OaidMonitor.binderTransact(this.remote, 2, _data, _reply, 0) && ForeCommon.ForeCommonStub.getDefaultImpl() != null) {
                        ForeCommon.ForeCommonStub.getDefaultImpl().onUnicomStatus(code);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void onAccountChanged(final String jsonStr) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IForeCommon");
                    // Sent under code 3 even though onAccountChanged is declared second. Changing
                    // the number on either side breaks the pairing.
                    _data.writeString(jsonStr);
                    if (!OaidMonitor.binderTransact(this.remote, 3, _data, _reply, 0) && ForeCommon.ForeCommonStub.getDefaultImpl() != null) {
                        ForeCommon.ForeCommonStub.getDefaultImpl().onAccountChanged(jsonStr);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }
    }
}
