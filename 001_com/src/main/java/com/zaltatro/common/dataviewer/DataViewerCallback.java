/*
 * Defines a Binder IPC contract for four notifications sent to a client: collected data, a text
 * message, dismiss and release. It also holds the Stub and Proxy pair that carries them between
 * processes. A caller holding an IBinder calls asInterface and gets either the local object or a
 * Proxy. The Proxy writes the interface token and the arguments into a Parcel, sends a numbered
 * transaction through OaidMonitor helpers, and recycles the parcels. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the matching
 * abstract method. Transaction codes and argument order must stay identical on both sides.
 */
package com.zaltatro.common.dataviewer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

import java.util.List;

/**
 * Every method reaches the other side synchronously. Proxy calls can throw RemoteException, either
 * from the transaction or from an exception the remote side wrote into the reply.
 */
public interface DataViewerCallback extends IInterface {

    void onDataCollected(List<CollectedData> list) throws RemoteException;

    void onMessage(String msg) throws RemoteException;

    void onDismiss() throws RemoteException;

    void onRelease() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements DataViewerCallback {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // hand it back directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zaltatro.common.dataviewer.DataViewerCallback interface,
         * generating a proxy if needed.
         */
        public static DataViewerCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means obj is an in-process Binder attached under DESCRIPTOR, so it
            // is used as is and nothing is marshalled. Any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DataViewerCallback))) {
                return ((DataViewerCallback) iin);
            }
            return new DataViewerCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read arguments in exactly the order the Proxy wrote them. Codes not
            // listed here fall through to Binder's own handling at the end.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDataCollected: {
                    // enforceInterface compares the token at the head of the parcel with
                    // DESCRIPTOR, so the sender must have written this same token before any
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list written by writeTypedList, using CollectedData.CREATOR for
                    // each element. A null list on the sending side arrives here as null.
                    List<CollectedData> list = data.createTypedArrayList(CollectedData.CREATOR);
                    this.onDataCollected(list);
                    // Marks success in the reply, so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String msg = data.readString();
                    this.onMessage(msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDismiss: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDismiss();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRelease: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRelease();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stands in for a remote binder. Each method obtains two parcels, writes the token and
         * arguments, transacts, then reads the reply status. Both parcels are released in finally.
         */
        private static class Proxy implements DataViewerCallback {
            /**
             * Consulted only when a transaction reports false. getDefaultImpl returns this field.
             */
            public static DataViewerCallback sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onDataCollected(List<CollectedData> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeTypedList(list);
                    // Flag 0 makes this a two-way call: the calling thread waits until the remote
                    // onTransact has returned.
                    boolean _status = OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onDataCollected, data, reply, 0);
                    // The default implementation is used only if the transaction reports false and
                    // one has been set. In that case the reply is never read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDataCollected(list);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply. After
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Runs even when readException throws, so neither parcel is left unreleased.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeString(msg);
                    boolean _status = OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onMessage, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessage(msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onDismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    boolean _status = OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onDismiss, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDismiss();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onRelease() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    boolean _status = OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onRelease, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRelease();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        /** Method call transaction IDs */
        static final int TRANSACTION_onDataCollected = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDismiss = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onRelease = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Permits to get the default implementation of a service method.
         *
         * @return DataViewerCallback The default implementation defined for this service
         */
        public static DataViewerCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Serves both as the token checked by enforceInterface and as the key for queryLocalInterface.
     * Changing it on only one side makes every call fail the interface check.
     */
    static final String DESCRIPTOR = "com.zaltatro.common.dataviewer.DataViewerCallback";
}
