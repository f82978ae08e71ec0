/*
 * Binder interface with two remote calls, cancel2 and show, built as a hand-written AIDL-style
 * stub. On the serving side, Stub.onTransact reads the arguments in the same order that Proxy2
 * writes them and calls the local implementation. asInterface gives callers the local object when
 * the binder lives in their own process, and a Proxy2 otherwise. Proxy2 marshals each call into a
 * Parcel and sends it through a helper class's transact call. If that transact reports failure and
 * a default implementation is set, the call goes to that implementation instead.
 */
package com.zaltatro.common.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.entity.KGNotificationInfo;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface NotificationService extends IInterface {
    void cancel2() throws RemoteException;

    void show(KGNotificationInfo info, boolean isVisible) throws RemoteException;

    abstract class Stub extends Binder implements NotificationService {
        /**
         * Both sides must use this same descriptor. It is written as the interface token, and
         * enforceInterface throws a SecurityException when the token does not match.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.notification.IKGNotification";
        /**
         * These codes must match between Proxy2 and onTransact; 1 equals
         * IBinder.FIRST_CALL_TRANSACTION, the lowest code for user calls.
         */
        static final int TRANSACTION_cancel2 = 1;
        static final int TRANSACTION_show = 2;

        /**
         * Attaching itself under DESCRIPTOR is what lets queryLocalInterface find this object when
         * the caller is in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A local hit skips parceling entirely; otherwise a new
         * proxy wraps the remote binder on every call.
         */
        public static com.zaltatro.common.notification.NotificationService asInterface(android.os.IBinder iBinder)
        {
            if(iBinder==null)
            {
                return null;
            }
            IInterface localLivePlayer=iBinder.queryLocalInterface(DESCRIPTOR);
            if(localLivePlayer!=null&&localLivePlayer instanceof com.zaltatro.common.notification.NotificationService)
            {
                return (NotificationService)localLivePlayer;
            }
            return new com.zaltatro.common.notification.NotificationService.Stub.Proxy2(iBinder);
        };

        /**
         * Codes not listed here fall through to Binder.onTransact. INTERFACE_TRANSACTION answers
         * with the descriptor so callers can check what they reached.
         */
        @Override
        public boolean onTransact(int code, Parcel p1, Parcel p2, int p3) throws RemoteException {
            switch(code){
                case INTERFACE_TRANSACTION:{p2.writeString(DESCRIPTOR); return true;}
                case TRANSACTION_cancel2:{p1.enforceInterface(DESCRIPTOR); cancel2(); p2.writeNoException(); return true;}
                case TRANSACTION_show:{p1.enforceInterface(DESCRIPTOR);
                    KGNotificationInfo _arg_0;
                    // A leading int says whether a KGNotificationInfo follows: 0 means null and
                    // any other value means a parceled object, mirroring the 1 or 0 that Proxy2
                    // writes.
                    if(p1.readInt() != 0){
                        _arg_0= KGNotificationInfo.CREATOR.createFromParcel(p1);
                    }else {
                        _arg_0=null;
                    }
                    // Any non-zero int is read as true.
                    boolean _arg1 = p1.readInt()!=0;
                    show(_arg_0, _arg1);
                    p2.writeNoException(); return true;}

            }
            return super.onTransact(code, p1, p2, p3);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side proxy. Each call obtains two Parcels and recycles both in finally, so they
         * are returned even when the transaction throws.
         */
        private static class Proxy2 implements NotificationService {
            /**
             * When set, this receives any call whose transact returned false; it is null until
             * assigned.
             */
            public static NotificationService defaultImpl;

            private IBinder remote;

            Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void cancel2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    // The fallback is taken only when transact returns false and a default
                    // implementation exists. Otherwise readException rethrows any exception the
                    // server wrote into the reply.
                    if (!OaidMonitor.binderTransact(this.remote, TRANSACTION_cancel2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancel2();
                        return;
                    }
                    _reply.readException();

                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void show(KGNotificationInfo info, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The order must be the flag, then info, then the boolean as 1 or 0, exactly
                    // as onTransact reads them. For example, show(null, true) sends 0 and then 1.
                    _data.writeInt(enable ? 1 : 0);
                    if (!OaidMonitor.binderTransact(this.remote, TRANSACTION_show, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().show(info, enable);
                        return;
                    }
                    _reply.readException();

                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }
        /**
         * Read by the proxy's fallback path; returns null unless defaultImpl has been assigned.
         */
        public static NotificationService getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

    }


}
