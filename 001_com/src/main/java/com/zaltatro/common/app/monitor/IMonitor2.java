/*
 * Defines a Binder interface for sending monitoring reports (events, block data, component, app
 * and metrics info, log text, durations) and for registering listeners across processes, in the
 * usual AIDL layout. On the calling side, Stub.asInterface returns either the local object or a
 * MonitorProxy that packs each call's arguments into a Parcel under a fixed transaction code. On
 * the receiving side, Stub.onTransact reads the same code and arguments back and calls the
 * concrete implementation. Proxy and stub share the descriptor string, the code numbers and the
 * argument order, so any change must be made on both sides together. Every call except
 * reportRealInfo is sent one-way, with no reply.
 */
package com.zaltatro.common.app.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.app.monitor.base.AppInfo;
import com.zaltatro.common.app.monitor.base.MonitorCallback;
import com.zaltatro.common.app.monitor.base.RealInfo;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockConfig;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;
import com.zaltatro.common.app.monitor.component.CompInfo;
import com.zaltatro.common.app.monitor.component.metrics.MetricsEntity;
import com.zaltatro.common.app.monitor.component.metrics.MetricsWindowNames;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * The order of the methods here does not set the wire codes; each proxy method and each onTransact
 * case hard-codes its own number, for example reportEvent is 2 and removeListener is 19.
 */
public interface IMonitor2 extends IInterface {
    void start() throws RemoteException;

    void reportEvent(String name) throws RemoteException;

    void stop() throws RemoteException;

    void setBlockConfig(BlockConfig blockConfig) throws RemoteException;

    void reportBlock(BlockInfo blockInfo) throws RemoteException;

    void reportRealInfo(RealInfo realInfo) throws RemoteException;

    void reportComponent(CompInfo compInfo) throws RemoteException;

    void reportAppInfo(AppInfo appInfo) throws RemoteException;

    /**
     * On the wire, debug is sent as an int (1 or 0) ahead of log.
     */
    void reportStatus(boolean debug, String log) throws RemoteException;

    void reportError(String log) throws RemoteException;

    void reportTrace(String log) throws RemoteException;

    void reportDuration(String tag, long duration) throws RemoteException;

    void reportWarning(boolean debug, String log) throws RemoteException;

    void reportNotice(String log) throws RemoteException;

    void reportLog(String log) throws RemoteException;

    void setMetricsWindowNames(MetricsWindowNames metricsWindowNames) throws RemoteException;

    void reportMetrics(MetricsEntity metricsEntity) throws RemoteException;

    void addListener(MonitorCallback monitorCallback) throws RemoteException;

    void removeListener(MonitorCallback monitorCallback) throws RemoteException;

    /**
     * Concrete services extend Stub and implement the IMonitor2 methods; Binder hands each
     * incoming transaction to onTransact, which dispatches to them.
     */
    public static abstract class Stub extends Binder implements IMonitor2 {
        /**
         * Client-side wrapper around a binder from another process; it keeps no state besides
         * mRemote and turns each call into exactly one transaction.
         */
        private static class MonitorProxy implements IMonitor2 {
            private IBinder mRemote;

            MonitorProxy(IBinder binder) {
                this.mRemote = binder;
            }

            /**
             * Returns the wrapped remote binder, so writing this proxy into a Parcel again passes
             * on the original binder rather than a new one.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public void start() throws RemoteException {
                // The Parcel is released in the finally block, so it is recycled even when the
                // transaction throws RemoteException.
                Parcel _data = Parcel.obtain();
                try {
                    // This token must equal the string that onTransact passes to enforceInterface;
                    // if they differ, the receiving side rejects the call instead of running
                    // start().
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    // Code 1 must match case 1 in onTransact. With a null reply and flag value 1
                    // (IBinder.FLAG_ONEWAY), the call returns without waiting, so the caller never
                    // learns whether the remote start() succeeded or failed.
                    OaidMonitor.binderTransact(this.mRemote, 1, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportEvent(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    // A null name is allowed; writeString records it as null, and readString in
                    // case 2 gives back null.
                    _data.writeString(name);
                    OaidMonitor.binderTransact(this.mRemote, 2, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    OaidMonitor.binderTransact(this.mRemote, 3, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void setBlockConfig(BlockConfig config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    // Nullable objects are preceded by a marker int. For example,
                    // setBlockConfig(null) sends the token followed only by 0; case 4 reads that
                    // 0, skips BlockConfig.CREATOR and calls setBlockConfig(null). A non-null
                    // config sends 1 followed by its own fields.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    OaidMonitor.binderTransact(this.mRemote, 4, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportBlock(BlockInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    OaidMonitor.binderTransact(this.mRemote, 5, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            /**
             * This is the only proxy call that waits for the other side: it sends with flag 0 and
             * supplies a reply Parcel.
             */
            public void reportRealInfo(RealInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    OaidMonitor.binderTransact(this.mRemote, 6, _data, _reply, 0);
                    // Rethrows on this thread any exception the remote reportRealInfo reported
                    // through the reply; if the call succeeded, it only consumes the no-exception
                    // header written in case 6.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled on every path, including when binderTransact or
                    // readException throws.
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportComponent(CompInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    OaidMonitor.binderTransact(this.mRemote, 7, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    if (appInfo != null) {
                        _data.writeInt(1);
                        appInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    OaidMonitor.binderTransact(this.mRemote, 8, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportStatus(boolean debug, String log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    // The boolean travels as an int, and case 9 turns any non-zero value back into
                    // true.
                    _data.writeInt(debug ? 1 : 0);
                    _data.writeString(log);
                    OaidMonitor.binderTransact(this.mRemote, 9, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportError(String log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    _data.writeString(log);
                    OaidMonitor.binderTransact(this.mRemote, 10, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportTrace(String log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    _data.writeString(log);
                    OaidMonitor.binderTransact(this.mRemote, 11, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportDuration(String tag, long duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    // tag is written before duration because case 12 reads a string first and then
                    // a long; swapping either side would misread the data.
                    _data.writeString(tag);
                    _data.writeLong(duration);
                    OaidMonitor.binderTransact(this.mRemote, 12, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportWarning(boolean debug, String log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    _data.writeInt(debug ? 1 : 0);
                    _data.writeString(log);
                    OaidMonitor.binderTransact(this.mRemote, 13, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportNotice(String log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    _data.writeString(log);
                    OaidMonitor.binderTransact(this.mRemote, 14, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportLog(String log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    _data.writeString(log);
                    OaidMonitor.binderTransact(this.mRemote, 15, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void setMetricsWindowNames(MetricsWindowNames names) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    if (names != null) {
                        _data.writeInt(1);
                        names.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    OaidMonitor.binderTransact(this.mRemote, 16, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void reportMetrics(MetricsEntity info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    OaidMonitor.binderTransact(this.mRemote, 17, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void addListener(MonitorCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    // Only the callback's binder crosses processes. A null callback is sent as a
                    // null binder, and the receiving side passes the result of
                    // MonitorCallbackStub.asInterface on that binder to addListener.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    OaidMonitor.binderTransact(this.mRemote, 18, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            public void removeListener(MonitorCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitor");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    OaidMonitor.binderTransact(this.mRemote, 19, _data, (Parcel) null, 1);
                } finally {
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and was registered
         * under the descriptor, the same object is returned and calls skip parceling; otherwise it
         * is wrapped in a new MonitorProxy.
         */
        public static IMonitor2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The descriptor looked up here is the same string the proxy writes as its token, so
            // both must be renamed together.
            IInterface iin = obj.queryLocalInterface("com.zaltatro.common.app.monitor.IMonitor");
            if (iin == null || !(iin instanceof IMonitor2)) {
                return new MonitorProxy(obj);
            }
            return (IMonitor2) iin;
        }

        /**
         * Returns true for each code it handles, after running the matching method on this object.
         * Every case except 6 writes nothing to reply, because its proxy sends the call one-way
         * and reads no reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These locals start as null so that a 0 marker in the incoming data leaves the
            // argument null, mirroring the proxy's handling of null objects.
            BlockConfig config = null;
            MetricsEntity entity = null;
            MetricsWindowNames names = null;
            BlockInfo blockInfo = null;
            RealInfo realInfo = null;
            CompInfo compInfo = null;
            AppInfo appInfo = null;
            switch (code) {
                case 1:
                    // Checks that the caller's token matches this interface before any argument is
                    // read, so data from another interface is never parsed as IMonitor2 arguments.
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    start();
                    return true;
                case 2:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    reportEvent(data.readString());
                    return true;
                case 3:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    stop();
                    return true;
                case 4:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    // Reads the marker int written by the proxy; only a non-zero value means a
                    // BlockConfig follows in the Parcel.
                    if (data.readInt() != 0) {
                        config = BlockConfig.CREATOR.createFromParcel(data);
                    }
                    setBlockConfig(config);
                    return true;
                case 5:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    if (data.readInt() != 0) {
                        blockInfo = BlockInfo.CREATOR.createFromParcel(data);
                    }
                    reportBlock(blockInfo);
                    return true;
                case 6:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    if (data.readInt() != 0) {
                        realInfo = RealInfo.CREATOR.createFromParcel(data);
                    }
                    reportRealInfo(realInfo);
                    // Writes the no-exception header that the proxy's readException expects. If
                    // reportRealInfo throws, this line is skipped and the exception is left for
                    // the Binder layer to handle.
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    if (data.readInt() != 0) {
                        compInfo = CompInfo.CREATOR.createFromParcel(data);
                    }
                    reportComponent(compInfo);
                    return true;
                case 8:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    if (data.readInt() != 0) {
                        appInfo = AppInfo.CREATOR.createFromParcel(data);
                    }
                    reportAppInfo(appInfo);
                    return true;
                case 9:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    // Java evaluates arguments from left to right, so readInt runs before
                    // readString, matching the order in which the proxy wrote debug and log.
                    reportStatus(data.readInt() != 0, data.readString());
                    return true;
                case 10:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    reportError(data.readString());
                    return true;
                case 11:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    reportTrace(data.readString());
                    return true;
                case 12:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    // The same left-to-right evaluation reads tag before duration, matching the
                    // proxy's writeString then writeLong.
                    reportDuration(data.readString(), data.readLong());
                    return true;
                case 13:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    reportWarning(data.readInt() != 0, data.readString());
                    return true;
                case 14:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    reportNotice(data.readString());
                    return true;
                case 15:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    reportLog(data.readString());
                    return true;
                case 16:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    if (data.readInt() != 0) {
                        names = MetricsWindowNames.CREATOR.createFromParcel(data);
                    }
                    setMetricsWindowNames(names);
                    return true;
                case 17:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    if (data.readInt() != 0) {
                        entity = MetricsEntity.CREATOR.createFromParcel(data);
                    }
                    reportMetrics(entity);
                    return true;
                case 18:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    // Rebuilds a MonitorCallback from the received binder; a null binder ends up
                    // as whatever MonitorCallbackStub.asInterface returns for null.
                    addListener(MonitorCallback.MonitorCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                case 19:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitor");
                    removeListener(MonitorCallback.MonitorCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                // IBinder.INTERFACE_TRANSACTION: answers a descriptor query with the interface
                // string and does not check the token.
                case 1598968902:
                    reply.writeString("com.zaltatro.common.app.monitor.IMonitor");
                    return true;
                default:
                    // Codes not listed here go to Binder.onTransact, which deals with
                    // framework-level codes and reports the rest as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
