package com.zaltatro.framework.mirrordata.dto;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback that a process hands to the common service through registerMirrorCallback, so
 * that the service's mirrored file data can reach it: a binder interface that crosses processes.
 */
public interface MirrorCallback extends IInterface {

    abstract class Stub extends Binder implements MirrorCallback {
        private static final String DESCRIPTOR = "com.zaltatro.framework.mirrordata.dto.MirrorCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; in the same process the local object, else a proxy of the binder. */
        public static MirrorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MirrorCallback) {
                return (MirrorCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MirrorCallback {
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
