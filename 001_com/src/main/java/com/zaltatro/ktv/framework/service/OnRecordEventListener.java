package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback for the ktv service's recording events (IKtvService's page listener slot), as it travels over
 * the binder. The service side only receives it; no call on it is made yet.
 */
public interface OnRecordEventListener extends IInterface {

    /**
     * Receiving side: answers the interface descriptor.
     */
    abstract class Stub extends Binder implements OnRecordEventListener {
        private static final String DESCRIPTOR = "com.zaltatro.ktv.framework.service.OnRecordEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Null for a null binder; a local object registered under this descriptor is returned as
         * it is, otherwise a proxy for the remote binder.
         */
        public static OnRecordEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OnRecordEventListener) {
                return (OnRecordEventListener) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements OnRecordEventListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
