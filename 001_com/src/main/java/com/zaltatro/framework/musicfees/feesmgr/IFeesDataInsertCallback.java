/*
 * Defines a Binder interface with a single call, insertData, that hands a KGMusicWrapper (or null)
 * to another component. Stub is the receiving side: onTransact unpacks transaction code 1 and
 * passes the item to the subclass's insertData. Proxy2 is the sending side: it flattens the item
 * into a Parcel and transacts, falling back to a process-wide default implementation when the
 * transaction returns false. asInterface chooses between them and returns the local object
 * directly when the binder belongs to this process.
 */
package com.zaltatro.framework.musicfees.feesmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface IFeesDataInsertCallback extends IInterface {
    void insertData(KGMusicWrapper kGMusicWrapper) throws RemoteException;

    /**
     * Subclasses supply insertData; the constructor registers this object under DESCRIPTOR so
     * asInterface can later find it through queryLocalInterface.
     */
    public static abstract class Stub extends Binder implements IFeesDataInsertCallback {
        private static final String DESCRIPTOR = "com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when one is registered under
         * DESCRIPTOR, and otherwise a new Proxy2 around the binder (a fresh proxy on every call).
         */
        public static IFeesDataInsertCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IFeesDataInsertCallback)) {
                return (IFeesDataInsertCallback) queryLocalInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns whatever is stored in Proxy2.defaultImpl, which is null until something assigns
         * it.
         */
        public static IFeesDataInsertCallback getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                // The leading int mirrors Proxy2.insertData: nonzero means a wrapper follows in
                // the parcel, zero means the sender passed null.
                insertData(parcel.readInt() != 0 ? KGMusicWrapper.CREATOR.createFromParcel(parcel) : null);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy2 implements IFeesDataInsertCallback {
            /**
             * Fallback used by insertData when the transaction reports failure; shared by every
             * proxy in the process.
             */
            public static IFeesDataInsertCallback defaultImpl;
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback
            public void insertData(KGMusicWrapper kGMusicWrapper) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(obtain, Stub.DESCRIPTOR);
                    // A presence flag comes before the body so null can be sent, and
                    // Stub.onTransact reads it to decide whether to unparcel.
                    if (kGMusicWrapper != null) {
                        obtain.writeInt(1);
                        kGMusicWrapper.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // One-way call: no reply parcel
                    if (!OaidMonitor.binderTransact(this.mRemote, 1, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().insertData(kGMusicWrapper);
                    }
                } finally {
                    // Recycled in finally, so the parcel is returned even when writeToParcel or
                    // the transaction throws.
                    OaidMonitor.parcelRecycle(obtain);
                }
            }
        }
    }
}
