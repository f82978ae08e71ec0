/*
 * Defines the cross-process interface that clients use to drive the message service: a login
 * notice, logout, push setup, push release and a no-op slot. None of these take arguments or
 * return data. The service subclasses MessageServiceStub, whose onTransact checks the descriptor
 * and maps transaction codes 1 to 5 onto the methods in declaration order. asInterface returns the
 * stub itself in the same process and a MessageServiceProxy over the binder otherwise. Each proxy
 * method sends only the descriptor, then reads the reply so any remote exception is rethrown.
 */
package com.zaltatro.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface MessageService extends IInterface {
    void notifyLoginSuccess() throws RemoteException;

    void onLogout() throws RemoteException;

    void initPush() throws RemoteException;

    void releasePush() throws RemoteException;

    void reserved() throws RemoteException;

    /**
     * The constructor attaches this object under its descriptor, which is how asInterface finds it
     * locally.
     */
    abstract class MessageServiceStub extends Binder implements MessageService {
        public MessageServiceStub() {
            this.attachInterface(this, "com.zaltatro.common.service.IMessageService");
        }

        /**
         * Null in gives null out. A matching local interface is cast and returned directly, so
         * in-process calls skip the proxy.
         */
        public static MessageService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface("com.zaltatro.common.service.IMessageService");
            if (iin != null && iin instanceof MessageService) {
                return (MessageService) iin;
            }
            return new MessageServiceProxy(obj);
        }

        /**
         * Unknown codes fall back to Binder.onTransact. Every handled case returns true after
         * writing a no-exception header.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                // INTERFACE_TRANSACTION
                case 1598968902: {
                    reply.writeString("com.zaltatro.common.service.IMessageService");
                    return true;
                }
                case 1: {
                    // A call whose descriptor does not match is rejected with SecurityException
                    // before any method runs.
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    this.notifyLoginSuccess();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    this.onLogout();
                    reply.writeNoException();
                    return true;
                }
                // Codes 3 and 4 run initPush and releasePush. The proxy sends the same numbers, so
                // reordering either list breaks dispatch.
                case 3: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    this.initPush();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    this.releasePush();
                    reply.writeNoException();
                    return true;
                }
                // Code 5 calls reserved, which carries nothing in either direction.
                case 5: {
                    data.enforceInterface("com.zaltatro.common.service.IMessageService");
                    this.reserved();
                    reply.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Returns the proxy class's static fallback, which stays null until something assigns it.
         */
        public static MessageService getDefaultImpl() {
            return MessageServiceProxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Wraps a binder from another process. asBinder returns that remote binder, not this
         * object.
         */
        private static class MessageServiceProxy implements MessageService {
            /**
             * Each proxy method checks this only when the transaction reports false. While it is
             * null, the method falls through to readException.
             */
            public static MessageService sDefaultImpl;
            private IBinder remote;

            MessageServiceProxy(final IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void notifyLoginSuccess() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    // Only the descriptor is written, because notifyLoginSuccess has no arguments.
                    // The stub checks the descriptor with enforceInterface.
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IMessageService");
                    // Flags 0 asks for a two-way call, so the reply is awaited and can carry a
                    // remote exception.
                    if (!OaidMonitor.binderTransact(this.remote, 1, _data, _reply, 0) && MessageService.MessageServiceStub.getDefaultImpl() != null) {
                        MessageService.MessageServiceStub.getDefaultImpl().notifyLoginSuccess();
                        return;
                    }
                    // Throws here if the service side recorded an exception instead of calling
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Both parcels go to parcelRecycle in finally on every path, including the
                    // early fallback return.
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void onLogout() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IMessageService");
                    // If the transaction fails and a default implementation is set, logout runs on
                    // that object instead and the reply is skipped.
                    if (!OaidMonitor.binderTransact(this.remote, 2, _data, _reply, 0) && MessageService.MessageServiceStub.getDefaultImpl() != null) {
                        MessageService.MessageServiceStub.getDefaultImpl().onLogout();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void initPush() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IMessageService");
                    // Code 3 matches initPush in onTransact.
                    if (!OaidMonitor.binderTransact(this.remote, 3, _data, _reply, 0) && MessageService.MessageServiceStub.getDefaultImpl() != null) {
                        MessageService.MessageServiceStub.getDefaultImpl().initPush();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void releasePush() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IMessageService");
                    // Code 4 matches releasePush in onTransact.
                    if (!OaidMonitor.binderTransact(this.remote, 4, _data, _reply, 0) && MessageService.MessageServiceStub.getDefaultImpl() != null) {
                        MessageService.MessageServiceStub.getDefaultImpl().releasePush();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void reserved() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.service.IMessageService");
                    // Code 5 is still sent and answered, even though the service-side reserved
                    // does nothing.
                    if (!OaidMonitor.binderTransact(this.remote, 5, _data, _reply, 0) && MessageService.MessageServiceStub.getDefaultImpl() != null) {
                        MessageService.MessageServiceStub.getDefaultImpl().reserved();
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }
    }
}
