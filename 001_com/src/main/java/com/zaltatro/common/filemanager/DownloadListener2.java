/*
 * Binder interface that delivers download progress and state changes for a job id, possibly across
 * processes. The stub's onTransact unmarshals calls 1 and 2 into onProgressChanged and
 * onStateChanged. The proxy marshals the same layout: descriptor token, id, a 0/1 presence flag
 * followed by the info parcelable, and for state changes the state int last. asInterface returns
 * the local object when the binder lives in the same process and wraps it in a proxy otherwise. A
 * process-wide default implementation can be set once and takes over when a transaction reports it
 * was not handled.
 */
package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface DownloadListener2 extends IInterface {
    /**
     * Proxy side sends transaction code 1, and the stub dispatches code 1 here.
     */
    void onProgressChanged(long id, KGDownloadingInfo info) throws RemoteException;

    /**
     * Proxy side sends transaction code 2, and the stub dispatches code 2 here.
     */
    void onStateChanged(long id, KGDownloadingInfo info, int state) throws RemoteException;

    public static abstract class DownloadListenerStub extends Binder implements DownloadListener2 {
        public DownloadListenerStub() {
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // object directly instead of a proxy.
            attachInterface(this, "com.zaltatro.common.filemanager.IDownloadListener");
        }

        public static DownloadListener2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means caller and implementation share a process, so calls
            // skip parceling entirely.
            IInterface iin = binder.queryLocalInterface("com.zaltatro.common.filemanager.IDownloadListener");
            if (iin == null || !(iin instanceof DownloadListener2)) {
                return new DownloadListenerProxy(binder);
            }
            return (DownloadListener2) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For this code the descriptor is written back and true returned without
            // enforceInterface or dispatch.
            if (code == 1598968902) {
                reply.writeString("com.zaltatro.common.filemanager.IDownloadListener");
                return true;
            }
            KGDownloadingInfo info = null;
            switch (code) {
                case 1:
                    // enforceInterface requires the caller to have written the same descriptor
                    // token first, as the proxy does.
                    data.enforceInterface("com.zaltatro.common.filemanager.IDownloadListener");
                    long id = data.readLong();
                    // Presence flag written by the proxy: 0 means the info was null, and the
                    // listener then receives null.
                    if (data.readInt() != 0) {
                        info = KGDownloadingInfo.CREATOR.createFromParcel(data);
                    }
                    onProgressChanged(id, info);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.zaltatro.common.filemanager.IDownloadListener");
                    long stateId = data.readLong();
                    if (data.readInt() != 0) {
                        info = KGDownloadingInfo.CREATOR.createFromParcel(data);
                    }
                    // The state is read after the optional info, matching the proxy's write order;
                    // changing either side alone would misread the parcel.
                    onStateChanged(stateId, info, data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DownloadListenerProxy implements DownloadListener2 {
            /**
             * Fallback listener used when the remote transaction returns false; it is shared by
             * every proxy through the stub's static accessors.
             */
            public static DownloadListener2 defaultImpl;
            private IBinder remote;

            DownloadListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onProgressChanged(long id, KGDownloadingInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IDownloadListener");
                    data.writeLong(id);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If the transaction was handled, or no default exists, readException rethrows
                    // any exception the remote side reported. Otherwise the call is repeated on
                    // the local default implementation.
                    if (OaidMonitor.binderTransact(this.remote, 1, data, reply, 0) || DownloadListenerStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        DownloadListenerStub.getDefaultImpl().onProgressChanged(id, info);
                    }
                } finally {
                    // Both parcels are recycled in finally, so they are returned to the pool even
                    // when the remote call throws.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onStateChanged(long id, KGDownloadingInfo info, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IDownloadListener");
                    data.writeLong(id);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(state);
                    if (OaidMonitor.binderTransact(this.remote, 2, data, reply, 0) || DownloadListenerStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        DownloadListenerStub.getDefaultImpl().onStateChanged(id, info, state);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        /**
         * Set-once: returns false and keeps the current value if one is already set or the
         * argument is null.
         */
        public static boolean setDefaultImpl(DownloadListener2 impl) {
            if (DownloadListenerProxy.defaultImpl != null || impl == null) {
                return false;
            }
            DownloadListenerProxy.defaultImpl = impl;
            return true;
        }

        public static DownloadListener2 getDefaultImpl() {
            return DownloadListenerProxy.defaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
