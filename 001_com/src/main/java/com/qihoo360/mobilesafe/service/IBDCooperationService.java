/*
 * Defines a Binder IPC contract with three calls. Stub is the service side: it unmarshals each
 * call in onTransact and invokes the abstract methods. Proxy is the client side: it marshals the
 * arguments and sends a synchronous transaction. asInterface chooses between the two. Parcel token
 * writes, transactions and recycling go through the OaidMonitor wrappers. The order of writes in
 * each Proxy method must match the order of reads in the matching onTransact case.
 */
package com.qihoo360.mobilesafe.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface IBDCooperationService extends IInterface {
    public static abstract class Stub extends Binder implements IBDCooperationService {
        private static final String DESCRIPTOR = "com.qihoo360.mobilesafe.service.IBDCooperationService";
        /**
         * Proxy sends the literals 1, 2 and 3, and onTransact switches on those same literals.
         * Renumbering a call means changing both places.
         */
        static final int TRANSACTION_clearProcess = 1;
        static final int TRANSACTION_getBatteryTime = 2;
        static final int TRANSACTION_setBatteryMode = 3;

        private static class Proxy implements IBDCooperationService {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Flag 0 makes the call wait for the reply. readException rethrows any exception the
             * service wrote before the long array is read.
             */
            public long[] clearProcess(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, Stub.DESCRIPTOR);
                    data.writeString(name);
                    OaidMonitor.binderTransact(this.mRemote, 1, data, reply, 0);
                    reply.readException();
                    return reply.createLongArray();
                } finally {
                    // Both parcels are returned to the pool in finally, so a RemoteException
                    // cannot leak them.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The name is written before the int. This matches the readString-then-readInt order
             * in onTransact case 2.
             */
            public long getBatteryTime(String name, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, Stub.DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(type);
                    OaidMonitor.binderTransact(this.mRemote, 2, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * writeStringArray here pairs with createStringArray on the service side, and
             * writeIntArray there pairs with createIntArray here.
             */
            public int[] setBatteryMode(String name, String[] modes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, Stub.DESCRIPTOR);
                    data.writeString(name);
                    data.writeStringArray(modes);
                    OaidMonitor.binderTransact(this.mRemote, 3, data, reply, 0);
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        /**
         * Registering the descriptor lets queryLocalInterface in the same process return this
         * object.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process returns the Stub itself, so calls
         * skip marshalling. Any other binder is wrapped in a Proxy.
         */
        public static IBDCooperationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IBDCooperationService))
                    ? new Proxy(binder) : (IBDCooperationService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first runs enforceInterface, which throws SecurityException if the caller's
         * token is not this descriptor.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Object cleared;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    cleared = clearProcess(data.readString());
                    reply.writeNoException();
                    reply.writeLongArray((long[]) cleared);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    long batteryTime = getBatteryTime(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(batteryTime);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = setBatteryMode(data.readString(), data.createStringArray());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                // This is Binder's INTERFACE_TRANSACTION code. It is answered with the descriptor
                // and no token check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    long[] clearProcess(String name) throws RemoteException;

    long getBatteryTime(String name, int type) throws RemoteException;

    int[] setBatteryMode(String name, String[] modes) throws RemoteException;
}
