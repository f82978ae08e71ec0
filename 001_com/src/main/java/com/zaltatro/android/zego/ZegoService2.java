/*
 * Defines a Binder interface for a remote service and the two halves that carry its calls across
 * processes. A caller wraps a service IBinder with ZegoServiceStub.asInterface. In the same
 * process this returns the local object; otherwise it returns a ZegoServiceProxy. Each proxy
 * method packs its arguments into a Parcel in a fixed order and sends it under one of 38
 * transaction codes. On the service side, ZegoServiceStub.onTransact reads the arguments back in
 * that same order, calls the abstract method that a subclass implements, and writes the result
 * into the reply. Both sides have to agree on the descriptor, the codes and the argument order for
 * every call.
 */
package com.zaltatro.android.zego;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * Binder interface of the Zego service ("com.zaltatro.android.zego.IZegoService").
 */
public interface ZegoService2 extends IInterface {

    /**
     * Listener arguments such as this one travel as binder objects rather than as values. The
     * service receives a proxy built with the listener's own Stub.asInterface, so calls it makes
     * on that listener go back to the caller's process.
     */
    void registerCallback(ZegoInitListener onReady) throws RemoteException;
    boolean isConnected() throws RemoteException;
    void setMode(int mode) throws RemoteException;
    /**
     * The arguments go on the wire as int, string, binder, in this order. The stub's startSession
     * case reads them back in the same order.
     */
    void startSession(int sessionId, String title, ZegoStateListener onInit) throws RemoteException;
    void attachListener(int sessionId, ZegoStateListener listener) throws RemoteException;
    void disconnect() throws RemoteException;
    void registerListener(ZegoStateListener listener) throws RemoteException;
    void release() throws RemoteException;
    void stop() throws RemoteException;
    boolean isPlaying() throws RemoteException;
    void setToken(String token) throws RemoteException;
    void pause() throws RemoteException;
    void setUserId(String userId) throws RemoteException;
    void resume() throws RemoteException;
    void setVolume(int volume) throws RemoteException;
    /**
     * Returns the int the service writes into the reply. The boolean is carried as an int, 1 or 0.
     */
    int connect(String roomId, String token, boolean publish) throws RemoteException;
    void setRoomId(String roomId) throws RemoteException;
    void setBitrate(int kbps) throws RemoteException;
    void setTimeout(int seconds) throws RemoteException;
    int getStatus() throws RemoteException;
    int getVolume() throws RemoteException;
    void setQuality(int level) throws RemoteException;
    /**
     * The two flags travel as two ints, enabled first and then mute. Swapping them on either side
     * would silently exchange their meanings.
     */
    void setAudioEnabled(boolean enabled, boolean mute) throws RemoteException;
    void setParam(int key, String value) throws RemoteException;
    String getSessionId() throws RemoteException;
    void setDebug(boolean enabled) throws RemoteException;
    boolean isMuted() throws RemoteException;
    boolean isReady() throws RemoteException;
    boolean isActive() throws RemoteException;
    int getErrorCode() throws RemoteException;
    void reset() throws RemoteException;
    void flush() throws RemoteException;
    void configure(int width, int height, boolean enable) throws RemoteException;
    void startPreview() throws RemoteException;
    void stopPreview() throws RemoteException;
    /**
     * The three command methods send the same layout of three ints followed by one string. They
     * differ only in the result: sendCommand and requestCommand read back an int, while
     * queryCommand reads back a string.
     */
    int sendCommand(int code, int arg1, int arg2, String payload) throws RemoteException;
    String queryCommand(int code, int arg1, int arg2, String payload) throws RemoteException;
    int requestCommand(int code, int arg1, int arg2, String payload) throws RemoteException;

    /**
     * Base class for the service side. A subclass extends it and supplies the interface methods,
     * and the Binder machinery delivers incoming calls to onTransact, which decodes them and
     * dispatches to those methods. Because it is a Binder, an instance can itself be handed out as
     * the IBinder of the service.
     */
    abstract class ZegoServiceStub extends Binder implements ZegoService2 {

        /**
         * Identifies the interface on both sides. The proxy sends it ahead of every call, every
         * stub case checks it before reading arguments, and the constructor registers it for
         * in-process lookup. All three uses must carry the same string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.android.zego.IZegoService";

        /**
         * The codes run from 1 to 38 in the order the methods are declared above. The proxy and
         * stub must use the same number for each method, or a call would land in a different
         * method and read its arguments with the wrong types.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_isConnected = 2;
        static final int TRANSACTION_setMode = 3;
        static final int TRANSACTION_startSession = 4;
        static final int TRANSACTION_attachListener = 5;
        static final int TRANSACTION_disconnect = 6;
        static final int TRANSACTION_registerListener = 7;
        static final int TRANSACTION_release = 8;
        static final int TRANSACTION_stop = 9;
        static final int TRANSACTION_isPlaying = 10;
        static final int TRANSACTION_setToken = 11;
        static final int TRANSACTION_pause = 12;
        static final int TRANSACTION_setUserId = 13;
        static final int TRANSACTION_resume = 14;
        static final int TRANSACTION_setVolume = 15;
        static final int TRANSACTION_connect = 16;
        static final int TRANSACTION_setRoomId = 17;
        static final int TRANSACTION_setBitrate = 18;
        static final int TRANSACTION_setTimeout = 19;
        static final int TRANSACTION_getStatus = 20;
        static final int TRANSACTION_getVolume = 21;
        static final int TRANSACTION_setQuality = 22;
        static final int TRANSACTION_setAudioEnabled = 23;
        static final int TRANSACTION_setParam = 24;
        static final int TRANSACTION_getSessionId = 25;
        static final int TRANSACTION_setDebug = 26;
        static final int TRANSACTION_isMuted = 27;
        static final int TRANSACTION_isReady = 28;
        static final int TRANSACTION_isActive = 29;
        static final int TRANSACTION_getErrorCode = 30;
        static final int TRANSACTION_reset = 31;
        static final int TRANSACTION_flush = 32;
        static final int TRANSACTION_configure = 33;
        static final int TRANSACTION_startPreview = 34;
        static final int TRANSACTION_stopPreview = 35;
        static final int TRANSACTION_sendCommand = 36;
        static final int TRANSACTION_queryCommand = 37;
        static final int TRANSACTION_requestCommand = 38;

        /**
         * Registers this object under DESCRIPTOR. Later, queryLocalInterface on this binder with
         * that descriptor can return it directly, which lets in-process callers skip parceling.
         */
        public ZegoServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw IBinder into a ZegoService2. A null binder yields null. A binder that is a
         * local stub for this descriptor is returned as is, and any other binder is wrapped in a
         * new proxy.
         */
        public static ZegoService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This lookup finds an object only when the binder lives in the calling process and
            // was registered under this descriptor, as the constructor does. For a binder from
            // another process it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ZegoService2) {
                return (ZegoService2) iin;
            }
            // A new proxy is created on every call that reaches this line; no proxy instance is
            // cached or shared here.
            return new ZegoServiceProxy(obj);
        }

        /**
         * Returns whatever is stored in ZegoServiceProxy.sDefaultImpl. Each proxy method consults
         * it when its transaction call returns false.
         */
        public static ZegoService2 getDefaultImpl() {
            return ZegoServiceProxy.sDefaultImpl;
        }

        /**
         * The stub is its own binder, so handing this object to another process exposes the
         * service implemented by the subclass.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. Each case checks the interface token, reads the arguments in
         * the order the proxy wrote them, and calls the matching abstract method. It then writes a
         * no-exception marker and any result, and returns true to mark the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's own code for asking a binder which interface
            // it implements. The answer is the descriptor, written without the enforceInterface
            // check used for the interface's own calls.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case below reads exactly the values its proxy method wrote and nothing more.
            // Adding an argument means changing both this case and the proxy method in the same
            // order.
            switch (code) {
                case TRANSACTION_registerCallback:
                    // enforceInterface reads the interface token at the front of data and checks
                    // it against DESCRIPTOR. A parcel written for another interface is rejected
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is turned back into a ZegoInitListener
                    // through that listener's own Stub. The service then calls the caller's object
                    // through this handle.
                    registerCallback(com.zaltatro.android.zego.ZegoInitListener.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception marker must come before any result. The proxy calls
                    // readException first and reads the result only after it.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result_isConnected = isConnected();
                    reply.writeNoException();
                    // Booleans travel as ints: true as 1 and false as 0. The proxy reads any
                    // non-zero value as true.
                    reply.writeInt(result_isConnected ? 1 : 0);
                    return true;
                case TRANSACTION_setMode:
                    data.enforceInterface(DESCRIPTOR);
                    setMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startSession:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates method arguments from left to right, so the int, the string
                    // and the binder are read in that order. This matches the order the proxy
                    // wrote them.
                    startSession(data.readInt(), data.readString(), com.zaltatro.android.zego.ZegoStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_attachListener:
                    data.enforceInterface(DESCRIPTOR);
                    attachListener(data.readInt(), com.zaltatro.android.zego.ZegoStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    registerListener(com.zaltatro.android.zego.ZegoStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isPlaying:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result_isPlaying = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(result_isPlaying ? 1 : 0);
                    return true;
                case TRANSACTION_setToken:
                    data.enforceInterface(DESCRIPTOR);
                    setToken(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setUserId:
                    data.enforceInterface(DESCRIPTOR);
                    setUserId(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTOR);
                    resume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVolume:
                    data.enforceInterface(DESCRIPTOR);
                    setVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_connect:
                    data.enforceInterface(DESCRIPTOR);
                    // The first readString yields roomId and the second yields token. The final
                    // int is nonzero only when publish was true, so connect("r", "t", true)
                    // arrives as "r", "t", 1 and decodes to true.
                    int result_connect = connect(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result_connect);
                    return true;
                case TRANSACTION_setRoomId:
                    data.enforceInterface(DESCRIPTOR);
                    setRoomId(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setBitrate:
                    data.enforceInterface(DESCRIPTOR);
                    setBitrate(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTimeout:
                    data.enforceInterface(DESCRIPTOR);
                    setTimeout(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int result_getStatus = getStatus();
                    reply.writeNoException();
                    reply.writeInt(result_getStatus);
                    return true;
                case TRANSACTION_getVolume:
                    data.enforceInterface(DESCRIPTOR);
                    int result_getVolume = getVolume();
                    reply.writeNoException();
                    reply.writeInt(result_getVolume);
                    return true;
                case TRANSACTION_setQuality:
                    data.enforceInterface(DESCRIPTOR);
                    setQuality(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAudioEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    // For setAudioEnabled(true, false) the proxy writes 1 and then 0. This case
                    // reads them in the same order, so enabled becomes true and mute becomes
                    // false.
                    setAudioEnabled(data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setParam:
                    data.enforceInterface(DESCRIPTOR);
                    setParam(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSessionId:
                    data.enforceInterface(DESCRIPTOR);
                    String result_getSessionId = getSessionId();
                    reply.writeNoException();
                    // writeString accepts null, so a null session id from the implementation
                    // reaches the caller as null rather than as an empty string.
                    reply.writeString(result_getSessionId);
                    return true;
                case TRANSACTION_setDebug:
                    data.enforceInterface(DESCRIPTOR);
                    setDebug(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isMuted:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result_isMuted = isMuted();
                    reply.writeNoException();
                    reply.writeInt(result_isMuted ? 1 : 0);
                    return true;
                case TRANSACTION_isReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result_isReady = isReady();
                    reply.writeNoException();
                    reply.writeInt(result_isReady ? 1 : 0);
                    return true;
                case TRANSACTION_isActive:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result_isActive = isActive();
                    reply.writeNoException();
                    reply.writeInt(result_isActive ? 1 : 0);
                    return true;
                case TRANSACTION_getErrorCode:
                    data.enforceInterface(DESCRIPTOR);
                    int result_getErrorCode = getErrorCode();
                    reply.writeNoException();
                    reply.writeInt(result_getErrorCode);
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_flush:
                    data.enforceInterface(DESCRIPTOR);
                    flush();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_configure:
                    data.enforceInterface(DESCRIPTOR);
                    // The width and height are read as plain ints; no range is checked here. Only
                    // the third int is turned into a boolean.
                    configure(data.readInt(), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startPreview:
                    data.enforceInterface(DESCRIPTOR);
                    startPreview();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopPreview:
                    data.enforceInterface(DESCRIPTOR);
                    stopPreview();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the shared command layout of three ints followed by a string. The int
                    // result goes back after the no-exception marker.
                    int result_sendCommand = sendCommand(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result_sendCommand);
                    return true;
                case TRANSACTION_queryCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // Same argument layout as sendCommand, but the result is written as a string,
                    // so a null return travels as null.
                    String result_queryCommand = queryCommand(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result_queryCommand);
                    return true;
                case TRANSACTION_requestCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded the same way as sendCommand. Only the transaction code tells the two
                    // apart.
                    int result_requestCommand = requestCommand(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result_requestCommand);
                    return true;
                // Codes this interface does not define are passed to Binder.onTransact, which
                // deals with the platform's built-in transactions and reports any other code as
                // unhandled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the interface for a binder in another process. Each method follows the
         * same pattern: obtain two parcels, write the token and arguments, and make the call under
         * the method's code. It then either delegates to the default implementation or reads the
         * exception marker and result, and finally releases both parcels.
         */
        private static class ZegoServiceProxy implements ZegoService2 {

            /**
             * The binder of the remote service. It is set once in the constructor, and every
             * method sends its call through it.
             */
            private IBinder remote;
            /**
             * A shared fallback, reached through getDefaultImpl. When a transaction call returns
             * false and this field is not null, that proxy method forwards the same arguments here
             * instead of reading the reply.
             */
            public static ZegoService2 sDefaultImpl;

            /**
             * The binder is stored as given. Wrapping only non-null binders is left to
             * asInterface, which returns early on null.
             */
            ZegoServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder rather than the proxy itself. Handing this object on
             * therefore passes along the service's binder.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * If registerCallback is passed a null listener, the call still goes out, carrying a
             * null binder. What the service does with it is up to the implementation.
             */
            @Override
            public void registerCallback(ZegoInitListener onReady) throws RemoteException {
                // Both parcels are obtained before the try block, so the finally block can always
                // release both of them, even if writing or sending fails.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The stub's enforceInterface(DESCRIPTOR) expects the interface token at the
                    // front of data, so this step has to come before any argument is written.
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    // The listener's own binder is what crosses the process boundary. Null is
                    // written as a null binder because asBinder cannot be called on null.
                    data.writeStrongBinder(onReady != null ? onReady.asBinder() : null);
                    // Flags 0 requests a normal two-way call, not FLAG_ONEWAY, and the method then
                    // reads the reply. The default implementation is tried only when the call
                    // returns false and one is set. In that case the method returns without
                    // looking at reply.
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_registerCallback, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(onReady);
                        return;
                    }
                    // readException throws if the service side reported an exception in place of
                    // the no-exception marker. The call then fails here instead of returning
                    // normally.
                    reply.readException();
                } finally {
                    // The finally block releases reply first and then data on every exit path: a
                    // normal return, the default-implementation shortcut, or an exception thrown
                    // by readException.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * isConnected sends no arguments beyond the token; the answer comes entirely from the
             * reply.
             */
            @Override
            public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_isConnected, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isConnected();
                    }
                    reply.readException();
                    // Any nonzero int counts as true. This mirrors the stub, which writes 1 for
                    // true and 0 for false.
                    return reply.readInt() != 0;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * The mode is sent as a raw int with no range check on this side, so any validation is
             * left to the service.
             */
            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(mode);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setMode, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setMode(mode);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Writes the session id, then the title, then the listener binder. That is the order
             * the stub's startSession case reads them in. A null title travels as null.
             */
            @Override
            public void startSession(int sessionId, String title, ZegoStateListener onInit) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(sessionId);
                    data.writeString(title);
                    // When onInit is null, a null binder is sent, and the stub passes the result
                    // of the listener's asInterface on it to startSession.
                    data.writeStrongBinder(onInit != null ? onInit.asBinder() : null);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_startSession, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().startSession(sessionId, title, onInit);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * attachListener sends the session id before the listener binder. The stub reads the
             * int first, so the two writes must not change order.
             */
            @Override
            public void attachListener(int sessionId, ZegoStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(sessionId);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_attachListener, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().attachListener(sessionId, listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Like the other calls with no arguments and no return value, disconnect does nothing
             * after readException except release the parcels.
             */
            @Override
            public void disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_disconnect, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().disconnect();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * registerListener takes no session id, unlike attachListener, so its parcel carries
             * only the token and one binder.
             */
            @Override
            public void registerListener(ZegoStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_registerListener, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().registerListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * release sends no arguments. Any failure reported by the service surfaces as the
             * exception thrown by readException.
             */
            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_release, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().release();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * stop has the same shape as release and disconnect, but it uses its own code, 9, so
             * the service tells them apart only by that number.
             */
            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_stop, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().stop();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * isPlaying reads one int after the exception marker and turns it into a boolean with
             * the nonzero rule.
             */
            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_isPlaying, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isPlaying();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * A null token is written as a null string and comes back out of readString on the
             * service side as null.
             */
            @Override
            public void setToken(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeString(token);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setToken, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setToken(token);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * pause carries only the token. Its effect depends on the service's implementation of
             * pause.
             */
            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_pause, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().pause();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setUserId passes the string unchanged; no trimming or checking happens on either
             * side of the transport.
             */
            @Override
            public void setUserId(String userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeString(userId);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setUserId, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setUserId(userId);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * resume uses code 14, next to pause at 12, but nothing here links the two calls or
             * enforces any order between them.
             */
            @Override
            public void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_resume, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().resume();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setVolume sends the value as a raw int. getVolume reads one back as an int, but this
             * proxy neither stores nor compares the two.
             */
            @Override
            public void setVolume(int volume) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(volume);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setVolume, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setVolume(volume);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * connect is one of the calls that both sends arguments and returns a value. Its
             * result comes from the reply only when the remote path is taken.
             */
            @Override
            public int connect(String roomId, String token, boolean publish) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeString(roomId);
                    data.writeString(token);
                    // A boolean has no direct slot in these writes, so true becomes 1 and false
                    // becomes 0. The stub turns it back with readInt() != 0.
                    data.writeInt(publish ? 1 : 0);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_connect, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().connect(roomId, token, publish);
                    }
                    reply.readException();
                    // This returns the int the service's connect produced, read after the
                    // exception marker has been checked.
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setRoomId sends its value separately from connect, which also carries a room id as
             * its first argument. The proxy keeps no state linking the two.
             */
            @Override
            public void setRoomId(String roomId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeString(roomId);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setRoomId, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setRoomId(roomId);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * The value is written as given. Any unit implied by the parameter name is not checked
             * or converted here.
             */
            @Override
            public void setBitrate(int kbps) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(kbps);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setBitrate, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setBitrate(kbps);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setTimeout forwards the int unchanged. Zero and negative values are sent like any
             * other.
             */
            @Override
            public void setTimeout(int seconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(seconds);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setTimeout, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setTimeout(seconds);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * getStatus returns the int written by the stub's getStatus case. What the numbers
             * mean is set by the implementation.
             */
            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_getStatus, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().getStatus();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * getVolume reads the value from the service on every call; this proxy does not cache
             * it.
             */
            @Override
            public int getVolume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_getVolume, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().getVolume();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setQuality sends a single int under code 22 and expects an empty reply apart from
             * the exception marker.
             */
            @Override
            public void setQuality(int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(level);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setQuality, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setQuality(level);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setAudioEnabled writes two flags, each as 1 or 0, with enabled first. The stub reads
             * them in the same order.
             */
            @Override
            public void setAudioEnabled(boolean enabled, boolean mute) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    // Writing enabled before mute is what makes setAudioEnabled(false, true)
                    // arrive as 0 then 1, and decode back as false and true.
                    data.writeInt(enabled ? 1 : 0);
                    data.writeInt(mute ? 1 : 0);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setAudioEnabled, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setAudioEnabled(enabled, mute);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setParam writes the key before the value, matching the stub's read of an int
             * followed by a string. The value may be null.
             */
            @Override
            public void setParam(int key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(key);
                    data.writeString(value);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setParam, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setParam(key, value);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * getSessionId returns a String, unlike startSession, whose session argument is an
             * int.
             */
            @Override
            public String getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_getSessionId, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().getSessionId();
                    }
                    reply.readException();
                    // readString can return null if the service wrote null, so callers of
                    // getSessionId must allow for a null result.
                    return reply.readString();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * setDebug carries its flag as 1 or 0, and the stub turns it back into a boolean with
             * the nonzero rule.
             */
            @Override
            public void setDebug(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_setDebug, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().setDebug(enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * isMuted is one of the five boolean queries, each of which reads a single int and
             * treats any nonzero value as true.
             */
            @Override
            public boolean isMuted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_isMuted, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isMuted();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * isReady uses code 28. Apart from that code it is identical to the other boolean
             * queries here.
             */
            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_isReady, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isReady();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * isActive sends code 29 and decodes its reply exactly like isReady.
             */
            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_isActive, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isActive();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * getErrorCode returns the service's int unchanged; no code is turned into an
             * exception on this side.
             */
            @Override
            public int getErrorCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_getErrorCode, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().getErrorCode();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * reset sends no arguments. Any failure shows up only through readException.
             */
            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_reset, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().reset();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * flush uses code 32 and, like reset, returns nothing beyond the exception check.
             */
            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_flush, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().flush();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * configure writes width, then height, then the flag as 1 or 0, which is the order the
             * stub's configure case reads them.
             */
            @Override
            public void configure(int width, int height, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(width);
                    data.writeInt(height);
                    data.writeInt(enable ? 1 : 0);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_configure, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().configure(width, height, enable);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * startPreview and stopPreview each carry only the token. The proxy does not track
             * whether a preview is running.
             */
            @Override
            public void startPreview() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_startPreview, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().startPreview();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * stopPreview is sent whether or not startPreview was called first; any ordering rule
             * would have to live in the service.
             */
            @Override
            public void stopPreview() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_stopPreview, data, reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().stopPreview();
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * sendCommand writes code, arg1, arg2 and then payload, the layout all three command
             * methods share.
             */
            @Override
            public int sendCommand(int code, int arg1, int arg2, String payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    data.writeString(payload);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_sendCommand, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().sendCommand(code, arg1, arg2, payload);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * queryCommand is the only command call whose result is read as a string. A null
             * result from the service reaches the caller as null.
             */
            @Override
            public String queryCommand(int code, int arg1, int arg2, String payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    data.writeString(payload);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_queryCommand, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().queryCommand(code, arg1, arg2, payload);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * requestCommand has the same arguments and int result as sendCommand, but it travels
             * under code 38, so the service can handle the two differently.
             */
            @Override
            public int requestCommand(int code, int arg1, int arg2, String payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    data.writeString(payload);
                    if (!OaidMonitor.binderTransact(remote, TRANSACTION_requestCommand, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().requestCommand(code, arg1, arg2, payload);
                    }
                    // The exception marker is checked before the int is read. If the service
                    // threw, this method throws instead of returning a value.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }
    }
}
