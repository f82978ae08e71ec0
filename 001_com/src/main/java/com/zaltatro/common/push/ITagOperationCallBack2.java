/*
 * Binder callback that reports the outcome of a tag operation as a boolean and a message, then
 * signals completion. Stub unpacks transactions 1 and 2 into onResult and onComplete, and Proxy
 * packs those calls for a remote binder in the same argument order. Its interface token is the
 * DESCRIPTOR string, not the interface's full name, and every peer must use exactly that string.
 */
package com.zaltatro.common.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * Tag 操作结果回调的 Binder 接口
 */

public interface ITagOperationCallBack2 extends IInterface {
    void onResult(boolean result, String msg) throws RemoteException;

    void onComplete() throws RemoteException;


    /**
     * Abstract and does not supply asBinder, so a subclass must implement asBinder as well as both
     * callbacks.
     */
    public static abstract class Stub extends Binder implements ITagOperationCallBack2 {
        private static final String DESCRIPTOR = "com.zaltatro.common.push.ITagOperationCallBack";
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onComplete = 2;
        /**
         * There is no attachInterface call here, so queryLocalInterface finds nothing. asInterface
         * therefore wraps even a same-process Stub in a Proxy, and every call passes through
         * onTransact.
         */
        public Stub() {
        }

        /**
         * A null binder gives null. Otherwise it returns an attached local implementation if there
         * is one, or else a new Proxy.
         */
        public static ITagOperationCallBack2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return ((iin != null) && (iin instanceof ITagOperationCallBack2)) ?
                        ((ITagOperationCallBack2) iin) :
                        (new ITagOperationCallBack2.Stub.Proxy(obj));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }

                case TRANSACTION_onResult: {
                    data.enforceInterface(descriptor);
                    // Reads the int first and then the string, the order in which Proxy writes
                    // them; non-zero means true.
                    boolean result = 0 != data.readInt();
                    String msg = data.readString();
                    this.onResult(result, msg);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onComplete: {
                    data.enforceInterface(descriptor);
                    this.onComplete();
                    reply.writeNoException();
                    return true;
                }

                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ITagOperationCallBack2 {
            /**
             * Static fallback shared by every Proxy, used only when a transaction returns false.
             */
            public static ITagOperationCallBack2 sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onResult(boolean result, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Parcels are recycled in finally. The descriptor token is written before the
                // arguments so enforceInterface succeeds.
                try {
                    OaidMonitor.writeParcelToken(_data,
                            DESCRIPTOR);
                    _data.writeInt(result ? 1 : 0);
                    _data.writeString(msg);
                    // Flag 0 waits for the reply. If the result is false and a default
                    // implementation is set, the call is forwarded there; otherwise readException
                    // rethrows a remote failure.
                    boolean ret = OaidMonitor.binderTransact(
                            this.mRemote, Stub.TRANSACTION_onResult, _data, _reply, 0);
                    if (!ret && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResult(result, msg);
                        return;
                    }

                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Only the interface token is written, since onComplete takes no arguments.
                    OaidMonitor.writeParcelToken(_data,
                            DESCRIPTOR);
                    boolean ret = OaidMonitor.binderTransact(
                            this.mRemote, Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    if (!ret && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onComplete();
                        return;
                    }

                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }

        public static ITagOperationCallBack2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
