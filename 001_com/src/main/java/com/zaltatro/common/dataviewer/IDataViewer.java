/*
 * Defines a Binder interface for a remote viewer service, with both ends of the channel. Stub is
 * the service-side base: onTransact unpacks each incoming transaction and dispatches it to the
 * subclass's own methods. Proxy is the client side, handed out by asInterface: it packs each call
 * into a Parcel, sends it under a transaction code from 1 to 8 and unpacks the reply. Both ends
 * must agree on the codes, the descriptor token and the order in which arguments and results are
 * written, so changing one end alone breaks every call. Booleans travel as an int (1 or 0), and a
 * nullable ForegroundInfo travels as a presence int followed by its fields.
 */
package com.zaltatro.common.dataviewer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

import java.util.List;

public interface IDataViewer extends IInterface {
    /**
     * Sent as transaction 1 with the list written as a typed list; the service end rebuilds it
     * through QueryPara.CREATOR, so every element must be a QueryPara.
     */
    void setQueryParas(List<QueryPara> list) throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isShowing() throws RemoteException;

    /**
     * Can yield null: the proxy returns null whenever the service end wrote a 0 presence flag
     * instead of the object.
     */
    ForegroundInfo getForegroundInfo() throws RemoteException;

    /**
     * The proxy sends the callback as its binder, and a null callback goes over the wire as a null
     * binder.
     */
    void registerCallback(DataViewerCallback dataViewerCallback) throws RemoteException;

    void unregisterCallback(DataViewerCallback dataViewerCallback) throws RemoteException;

    boolean isCollecting() throws RemoteException;

    boolean isPaused() throws RemoteException;

    /**
     * Base class for the service end; a subclass supplies the eight methods and inherits the
     * transaction dispatch below.
     */
    public static abstract class Stub extends Binder implements IDataViewer {
        /**
         * Token that every proxy call writes first and that each stub case checks with
         * enforceInterface; asInterface also uses it to look up a local implementation.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.dataviewer.IDataViewer";

        /**
         * Returns null for a null binder. If the binder yields a local IDataViewer for DESCRIPTOR,
         * that object is returned so calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static IDataViewer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDataViewer)) {
                return new Proxy(obj);
            }
            return (IDataViewer) iin;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answered with the descriptor alone, without enforceInterface, so the interface
                // name can be asked for without sending a token.
                case INTERFACE_TRANSACTION /* 1598968902 */:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    switch (code) {
                        case 1:
                            data.enforceInterface(DESCRIPTOR);
                            // A null list written by the proxy is read back here as null, so
                            // setQueryParas can receive null as well as an empty list.
                            List<QueryPara> _arg0 = data.createTypedArrayList(QueryPara.CREATOR);
                            setQueryParas(_arg0);
                            reply.writeNoException();
                            return true;
                        case 2:
                            data.enforceInterface(DESCRIPTOR);
                            boolean _result = isConnected();
                            reply.writeNoException();
                            reply.writeInt(_result ? 1 : 0);
                            return true;
                        case 3:
                            data.enforceInterface(DESCRIPTOR);
                            boolean _result2 = isShowing();
                            reply.writeNoException();
                            reply.writeInt(_result2 ? 1 : 0);
                            return true;
                        case 4:
                            data.enforceInterface(DESCRIPTOR);
                            ForegroundInfo _result3 = getForegroundInfo();
                            reply.writeNoException();
                            // Example: a null result leaves the reply as header then 0; a non-null
                            // one leaves header, then 1, then the object's fields written with
                            // flag 1.
                            if (_result3 != null) {
                                reply.writeInt(1);
                                _result3.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case 5:
                            data.enforceInterface(DESCRIPTOR);
                            // The callback arrives as a raw binder and is wrapped back into a
                            // DataViewerCallback before being handed to the implementation.
                            DataViewerCallback _arg02 = DataViewerCallback.Stub.asInterface(data.readStrongBinder());
                            registerCallback(_arg02);
                            reply.writeNoException();
                            return true;
                        case 6:
                            data.enforceInterface(DESCRIPTOR);
                            DataViewerCallback _arg03 = DataViewerCallback.Stub.asInterface(data.readStrongBinder());
                            unregisterCallback(_arg03);
                            reply.writeNoException();
                            return true;
                        case 7:
                            data.enforceInterface(DESCRIPTOR);
                            boolean _result4 = isCollecting();
                            reply.writeNoException();
                            reply.writeInt(_result4 ? 1 : 0);
                            return true;
                        case 8:
                            data.enforceInterface(DESCRIPTOR);
                            boolean _result5 = isPaused();
                            reply.writeNoException();
                            reply.writeInt(_result5 ? 1 : 0);
                            return true;
                        default:
                            // Codes outside 1 to 8 fall through to Binder's own handling.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        /**
         * Client end that marshals each interface call over the remote binder it was built with.
         */
        private static class Proxy implements IDataViewer {
            /**
             * Fallback target used only when a transaction call returns false; while it is null,
             * the proxy goes on to read the reply even after such a failure.
             */
            public static IDataViewer defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public void setQueryParas(List<QueryPara> list) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, reply
                // first, on every path including the early fallback return and a thrown exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be written first, since the stub's enforceInterface reads the token
                    // before anything else.
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    _data.writeTypedList(list);
                    // If binderTransact returns false and a default implementation exists, the
                    // call is delegated and the reply is never read. If it returns false with no
                    // default, control reaches readException on whatever the reply holds.
                    if (!OaidMonitor.binderTransact(this.remote, 1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setQueryParas(list);
                        return;
                    }
                    // Rethrows an exception the service end recorded in the reply header;
                    // otherwise it consumes that header.
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    // Starts false, and any nonzero reply int flips it: 1 gives true, 0 leaves
                    // false.
                    boolean _result = false;
                    if (!OaidMonitor.binderTransact(this.remote, 2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isConnected();
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public boolean isShowing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    boolean _result = false;
                    if (!OaidMonitor.binderTransact(this.remote, 3, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isShowing();
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public ForegroundInfo getForegroundInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(this.remote, 4, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getForegroundInfo();
                    }
                    _reply.readException();
                    // The presence int decides the outcome: with 1 the object is rebuilt from the
                    // remaining reply bytes, with 0 null is returned and nothing more is read.
                    return _reply.readInt() != 0 ? ForegroundInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public void registerCallback(DataViewerCallback dataViewerCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    // A null callback is written as a null binder rather than skipped, so the
                    // service end always finds a binder slot to read.
                    _data.writeStrongBinder(dataViewerCallback != null ? dataViewerCallback.asBinder() : null);
                    if (!OaidMonitor.binderTransact(this.remote, 5, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(dataViewerCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public void unregisterCallback(DataViewerCallback dataViewerCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    _data.writeStrongBinder(dataViewerCallback != null ? dataViewerCallback.asBinder() : null);
                    if (!OaidMonitor.binderTransact(this.remote, 6, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallback(dataViewerCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public boolean isCollecting() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    boolean _result = false;
                    if (!OaidMonitor.binderTransact(this.remote, 7, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isCollecting();
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override // com.zaltatro.common.dataviewer.IDataViewer
            public boolean isPaused() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, Stub.DESCRIPTOR);
                    boolean _result = false;
                    if (!OaidMonitor.binderTransact(this.remote, 8, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isPaused();
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }

        /**
         * Exposes the Proxy's static fallback, which every proxy method consults after a failed
         * transaction.
         */
        public static IDataViewer getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
