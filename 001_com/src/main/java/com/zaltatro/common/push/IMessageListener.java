/*
 * Binder interface that carries push events, received message arrays and the push on/off switch
 * across processes. Stub turns incoming transactions back into calls on an implementation, and
 * Proxy turns calls into parcels sent to a remote binder. Each of the three methods has a fixed
 * transaction code, and both sides must write and read the arguments in the same order.
 * asInterface chooses between a same-process object and a Proxy.
 */
package com.zaltatro.common.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.push.entity.PushMessage;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface IMessageListener extends IInterface {
    void onPushEvent(String msgId, String subTag) throws RemoteException;

    void onMessagesReceived(PushMessage[] messages) throws RemoteException;

    void onPushSwitch(boolean enabled) throws RemoteException;


    public static abstract class Stub extends Binder implements com.zaltatro.common.push.IMessageListener {
        /**
         * Interface token that enforceInterface checks on every call and that is used to look up a
         * local implementation; both ends must use the identical string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.push.IMessageListener";
        static final int TRANSACTION_onPushEvent = 1;
        static final int TRANSACTION_onMessagesReceived = 2;
        static final int TRANSACTION_onPushSwitch = 3;
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
            // same-process callers of asInterface skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the binder's own implementation when it lives in this
         * process. Otherwise it returns a new Proxy on each call.
         */
        public static com.zaltatro.common.push.IMessageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return ((iin != null) && (iin instanceof com.zaltatro.common.push.IMessageListener)) ?
                        ((com.zaltatro.common.push.IMessageListener) iin) :
                        (new com.zaltatro.common.push.IMessageListener.Stub.Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the system's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }

                case TRANSACTION_onPushEvent: {
                    data.enforceInterface(descriptor);
                    String msgId = data.readString();
                    String subTag = data.readString();
                    this.onPushEvent(msgId, subTag);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onMessagesReceived: {
                    data.enforceInterface(descriptor);
                    // A null array written by the sender arrives as null, so implementations must
                    // accept null.
                    PushMessage[] objs = data.createTypedArray(PushMessage.CREATOR);
                    this.onMessagesReceived(objs);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onPushSwitch: {
                    data.enforceInterface(descriptor);
                    // Booleans travel as ints; any non-zero value means true, which matches the 1
                    // or 0 that Proxy writes.
                    boolean enable = 0 != data.readInt();
                    this.onPushSwitch(enable);
                    reply.writeNoException();
                    return true;
                }

                // Unknown codes go to Binder's default handling, which deals with the system codes
                // and returns false for the rest.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.zaltatro.common.push.IMessageListener {
            /**
             * Fallback implementation used when a transaction returns false. It is static, so
             * every Proxy shares it.
             */
            public static com.zaltatro.common.push.IMessageListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onPushEvent(String msgId, String subTag) throws RemoteException {
                // Both Parcels come from the pool and are given back in finally, so they are
                // recycled even when the call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The descriptor is written first so the receiving Stub's enforceInterface
                    // check can pass. The arguments follow in the order onTransact reads them.
                    OaidMonitor.writeParcelToken(_data,
                            DESCRIPTOR);
                    _data.writeString(msgId);
                    _data.writeString(subTag);
                    // Flag 0 makes this a blocking two-way call. If the result is false and a
                    // default implementation is set, the call goes there and the reply is not
                    // read. Otherwise readException rethrows any exception the remote side
                    // recorded.
                    boolean ret = OaidMonitor.binderTransact(
                            this.mRemote, Stub.TRANSACTION_onPushEvent, _data, _reply, 0);
                    if (!ret && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPushEvent(msgId, subTag);
                        return;
                    }

                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void onMessagesReceived(PushMessage[] messages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data,
                            DESCRIPTOR);
                    // Write flags of 0 mark this as an ordinary value write, not a return value.
                    _data.writeTypedArray(messages, 0);
                    boolean ret = OaidMonitor.binderTransact(
                            this.mRemote,
                            Stub.TRANSACTION_onMessagesReceived,
                            _data,
                            _reply,
                            0);
                    if (!ret
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessagesReceived(messages);
                        return;
                    }

                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void onPushSwitch(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data,
                            DESCRIPTOR);
                    // Encoded as 1 or 0 to match the non-zero test in onTransact.
                    _data.writeInt(enable ? 1 : 0);
                    boolean ret = OaidMonitor.binderTransact(
                            this.mRemote, Stub.TRANSACTION_onPushSwitch, _data, _reply, 0);
                    if (!ret &&
                            Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPushSwitch(enable);
                        return;
                    }

                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }

        public static com.zaltatro.common.push.IMessageListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
