/*
 * Defines a Binder interface for sending numeric commands, alone or with two strings, from one
 * process to another. It includes a stub base class for the receiving side and a proxy for the
 * calling side. A caller turns an IBinder into a MonitorCallback with asInterface. If the binder
 * lives in the same process, the caller gets the stub itself; otherwise it gets a proxy that
 * writes each call into a Parcel and transacts it. On the receiving side, onTransact reads the
 * Parcel back in the same order and dispatches to the subclass's onCommand or onCommandWithArgs.
 * The descriptor string must be identical on both sides, because every call writes it and every
 * dispatch checks it.
 */
package com.zaltatro.common.app.monitor.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface MonitorCallback extends IInterface {
    void onCommand(int command) throws RemoteException;

    void onCommandWithArgs(int command, String arg1, String arg2) throws RemoteException;

    /**
     * Subclasses supply onCommand and onCommandWithArgs; the stub only decodes transactions and
     * routes them to those two methods.
     */
    abstract class MonitorCallbackStub extends Binder implements MonitorCallback {

        public MonitorCallbackStub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // find this object, so same-process callers skip Parcel marshalling.
            this.attachInterface(this, "com.zaltatro.common.app.monitor.base.MonitorCallback");
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local object when the binder is
         * in this process and implements MonitorCallback, or else a new proxy that wraps the
         * remote binder.
         */
        public static MonitorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface("com.zaltatro.common.app.monitor.base.MonitorCallback");
            return localInterface != null && localInterface instanceof MonitorCallback ? (MonitorCallback)localInterface : new MonitorCallbackStub.MonitorCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 maps to onCommand and code 2 to onCommandWithArgs. The reads must mirror the
            // proxy's writes (an int, then two strings for code 2) or the values would be misread.
            switch(code) {
                case 1:
                    // Checks the descriptor the proxy wrote first and throws if it differs, so a
                    // parcel built for another interface is rejected before any field is read.
                    data.enforceInterface("com.zaltatro.common.app.monitor.base.MonitorCallback");
                    this.onCommand(data.readInt());
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.zaltatro.common.app.monitor.base.MonitorCallback");
                    this.onCommandWithArgs(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                // Codes not listed here go to Binder's default handling, which supplies its own
                // return value instead of true.
                default:
                    return super.onTransact(code, data, reply, flags);
                // This code calls no method; it answers only by writing the descriptor string into
                // the reply.
                case 1598968902:
                    reply.writeString("com.zaltatro.common.app.monitor.base.MonitorCallback");
            }

            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class MonitorCallbackProxy implements MonitorCallback {
            private IBinder remote;

            MonitorCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCommand(int command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Write order (descriptor, then the command int) must match what onTransact
                    // reads for code 1.
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.app.monitor.base.MonitorCallback");
                    data.writeInt(command);
                    OaidMonitor.binderTransact(this.remote, 1, data, reply, 0);
                    // Rethrows on this side any exception that the remote side recorded in the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels are released in finally, so this happens even when the
                    // transaction or readException throws.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onCommandWithArgs(int command, String msg1, String msg2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // Order is descriptor, command, msg1, msg2, matching the three reads
                    // onTransact does for code 2; a null string is written and read back as null.
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.app.monitor.base.MonitorCallback");
                    data.writeInt(command);
                    data.writeString(msg1);
                    data.writeString(msg2);
                    OaidMonitor.binderTransact(this.remote, 2, data, reply, 0);
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }

            }
        }
    }
}
