/*
 * Binder interface with one synchronous call that maps a name to an IMonitor2, built like
 * IMonitor2 but with its own descriptor. The returned binder is turned back into an object with
 * IMonitor2.Stub.asInterface, so a caller in the same process gets the local object and a caller
 * elsewhere gets a proxy.
 */
package com.zaltatro.common.app.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface IMonitorPool extends IInterface {
    IMonitor2 getMonitor(String name) throws RemoteException;

    public static abstract class Stub extends Binder implements IMonitorPool {
        private static class MonitorPoolProxy implements IMonitorPool {
            private IBinder mRemote;

            MonitorPoolProxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IMonitor2 getMonitor(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.app.monitor.IMonitorPool");
                    _data.writeString(name);
                    // Flag 0 makes the caller block until the stub's reply arrives; readException
                    // then rethrows any exception reported by the remote side before the binder is
                    // read.
                    OaidMonitor.binderTransact(this.mRemote, 1, _data, _reply, 0);
                    _reply.readException();
                    // If the stub sent a null binder, asInterface returns null, so callers must
                    // handle a name that has no monitor.
                    return IMonitor2.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }

        public static IMonitorPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zaltatro.common.app.monitor.IMonitorPool");
            if (iin == null || !(iin instanceof IMonitorPool)) {
                return new MonitorPoolProxy(obj);
            }
            return (IMonitorPool) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.zaltatro.common.app.monitor.IMonitorPool");
                    IMonitor2 _result = getMonitor(data.readString());
                    reply.writeNoException();
                    // The exception header goes first and the binder second, matching the proxy's
                    // readException followed by readStrongBinder. A null result is sent as a null
                    // binder.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                case 1598968902:
                    reply.writeString("com.zaltatro.common.app.monitor.IMonitorPool");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
