package com.zaltatro.android.ksmodule;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder of KSService: starts one liveness session with its token, type and extra data; the
 * service calls the stop callback when the session ends. Transaction 1 is preDetect.
 */
public interface IKSDetectService extends IInterface {
    String DESCRIPTOR = "com.zaltatro.android.ksmodule.IKSDetectService";

    void preDetect(String token, int type, String data, String extra, IKSStopCallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements IKSDetectService {
        static final int TRANSACTION_preDetect = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKSDetectService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKSDetectService) {
                return (IKSDetectService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_preDetect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy.preDetect writes.
                    String token = data.readString();
                    int type = data.readInt();
                    String detectData = data.readString();
                    String extra = data.readString();
                    IKSStopCallback callback = IKSStopCallback.Stub.asInterface(data.readStrongBinder());
                    preDetect(token, type, detectData, extra, callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IKSDetectService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void preDetect(String token, int type, String detectData, String extra, IKSStopCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(type);
                    data.writeString(detectData);
                    data.writeString(extra);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_preDetect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
