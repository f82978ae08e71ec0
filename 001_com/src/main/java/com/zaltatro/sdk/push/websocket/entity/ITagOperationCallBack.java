/*
 * Defines a Binder callback interface that reports the result of a tag operation, or its
 * cancellation, across process boundaries. A caller obtains an instance through asInterface: an
 * object in the same process is returned directly, and any other IBinder is wrapped in a Proxy.
 * The Proxy writes the descriptor and the arguments into a Parcel and sends them with a
 * transaction code. On the receiving side, onTransact checks the descriptor, reads the arguments
 * in the same order and calls the abstract methods. Both sides must agree on DESCRIPTOR, the two
 * transaction codes and the argument order: an int flag, then a string.
 */
package com.zaltatro.sdk.push.websocket.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface ITagOperationCallBack extends IInterface {

    void onTagResponsed(boolean success, String data) throws RemoteException;

    void onCancelled() throws RemoteException;

    abstract class Stub extends Binder implements ITagOperationCallBack {

        /**
         * Incoming parcels are checked against this string by enforceInterface, so the sending
         * Proxy and the receiving Stub must use exactly the same value.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.push.ITagOperationCallBack";

        /**
         * Transaction codes select the method in onTransact; they must stay distinct and identical
         * in every process that uses this interface.
         */
        static final int TRANSACTION_onTagResponsed = 1;

        static final int TRANSACTION_onCancelled = 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object directly when caller and callee share a process, which skips parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local Stub gives itself, and anything else gives a new Proxy
         * on each call.
         */
        public static ITagOperationCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && (iface instanceof ITagOperationCallBack)) {
                return (ITagOperationCallBack) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                // Answers the standard Binder query for the interface name without calling any
                // callback method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onTagResponsed:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any non-zero value reads as true; this
                    // matches the Proxy, which writes 1 or 0.
                    boolean success = 0 != data.readInt();
                    String json = data.readString();
                    onTagResponsed(success, json);
                    // Marks the reply as error-free, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCancelled:
                    data.enforceInterface(DESCRIPTOR);
                    onCancelled();
                    reply.writeNoException();
                    return true;
            }
            // Unrecognised codes fall through to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITagOperationCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onTagResponsed(boolean success, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The header, the transaction and the recycling go through OaidMonitor
                    // wrappers rather than direct Parcel and IBinder calls.
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    _data.writeInt(success ? 1 : 0);
                    _data.writeString(data);
                    // Flags 0 makes this a two-way call, so the thread blocks until the remote
                    // side has filled _reply.
                    OaidMonitor.binderTransact(mRemote, TRANSACTION_onTagResponsed, _data, _reply, 0);
                    // Rethrows any exception that the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when the transaction
                    // throws.
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void onCancelled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    OaidMonitor.binderTransact(mRemote, TRANSACTION_onCancelled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }
    }

}
