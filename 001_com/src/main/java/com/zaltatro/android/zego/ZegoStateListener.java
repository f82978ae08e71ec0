/*
 * Defines a binder callback interface through which a service reports stream, publish, login,
 * playback, room, state, quality, mute, error and network events. It also has one call,
 * processData, that returns a byte array. Stub is the receiving side: onTransact checks the
 * descriptor, reads the arguments for each code from 1 to 12, and calls the matching abstract
 * method. Proxy2 is the calling side: each method writes a token and its arguments into a pooled
 * Parcel and sends it with its own code. It then reads the reply, or falls back to a static
 * default implementation.
 */
package com.zaltatro.android.zego;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface ZegoStateListener extends IInterface {
    /**
     * Carried by transaction code 11. Codes do not follow declaration order, so each proxy method
     * and switch case pairs them by hand.
     */
    void onError(int errorCode) throws RemoteException;

    void onErrorInfo(
            int errorCode,
            String info)
            throws RemoteException;

    void onLoginResult(
            boolean success,
            String streamId)
            throws RemoteException;

    void onMuteChanged(boolean enabled) throws RemoteException;

    void onNetworkEvent(
            int networkType,
            int signalLevel,
            int netDelay,
            String extra)
            throws RemoteException;

    void onPlayStateUpdate(
            String streamId,
            String state,
            boolean enabled)
            throws RemoteException;

    /**
     * Code 2. streamResult may be null; it travels behind an int presence flag rather than as a
     * bare parcelable.
     */
    void onPublishResult(
            int publishResult,
            ZegoStreamResult streamResult)
            throws RemoteException;

    /**
     * Code 9, and the only method whose result comes back through the reply parcel.
     */
    byte[] processData(
            byte[] data,
            int dataLen,
            int offset)
            throws RemoteException;

    void onQualityChanged(
            int channelType,
            int quality)
            throws RemoteException;

    void onRoomUpdate(String extendedData) throws RemoteException;

    void onStateChanged(int state) throws RemoteException;

    void onStreamEvent(
            String streamId,
            int state)
            throws RemoteException;

    abstract class Stub extends Binder
            implements ZegoStateListener {

        /**
         * A null binder gives null. A local object matching the descriptor is returned directly.
         * Any other binder is wrapped in a Proxy2, so callers get the same interface whether the
         * peer is in this process or not.
         */
        public static ZegoStateListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface =
                    iBinder.queryLocalInterface("com.zaltatro.android.zego.IZegoStateListener");
            if (iInterface != null && iInterface instanceof ZegoStateListener) {
                return (ZegoStateListener) iInterface;
            }
            return new Proxy2(iBinder);
        }

        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags)
                throws RemoteException {
            // Each case must read values in exactly the order the matching Proxy2 method writes
            // them. Reading out of order would take string bytes as ints, or the reverse.
            switch (code) {
                case 1:
                    // enforceInterface is called before any argument is read, so a parcel written
                    // for another descriptor is rejected.
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    onStreamEvent(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    // Java evaluates arguments left to right, so publishResult is read first and
                    // then the presence flag. A flag of 0 gives null; any other value rebuilds the
                    // result with ZegoStreamResult.CREATOR from the bytes that follow.
                    onPublishResult(
                            data.readInt(),
                            data.readInt() != 0 ? ZegoStreamResult.CREATOR
                                    .createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    // The flag int is read before the string, mirroring onLoginResult in the
                    // proxy, which writes 1 or 0 and then streamId.
                    onLoginResult(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    // Two strings, then a flag int. For example, a proxy call with (id, state,
                    // true) writes id, state and then 1, which is read back here as true.
                    onPlayStateUpdate(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    onRoomUpdate(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    onStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    // Both ints are read in order, so the first becomes channelType and the second
                    // quality.
                    onQualityChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    onMuteChanged(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    // The array comes first, then dataLen, then offset. The result is written
                    // after writeNoException, because the proxy reads the exception header before
                    // it reads the array.
                    byte[] result = processData(data.createByteArray(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                case 10:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    onErrorInfo(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.zaltatro.android.zego.IZegoStateListener");
                    // Three ints, then the string, matching the write order in
                    // Proxy2.onNetworkEvent.
                    onNetworkEvent(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    // interface descriptor query
                    reply.writeString("com.zaltatro.android.zego.IZegoStateListener");
                    return true;
                default:
                    // Codes outside 1 to 12 and the descriptor query go to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side marshaller holding only the remote binder. Every method uses flags 0, so
         * each call waits for the receiving side to finish and write its reply.
         */
        private static class Proxy2 implements ZegoStateListener {
            public static ZegoStateListener defaultImpl;

            private IBinder remote;

            Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    data.writeInt(errorCode);
                    // The fallback is taken only when the transact helper returns false and a
                    // default implementation is set. In that case the call runs locally on the
                    // default and the reply is never read.
                    if (!OaidMonitor.binderTransact(remote, 11, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    // Throws the exception the receiving side wrote, if any; otherwise it consumes
                    // the no-exception header.
                    reply.readException();
                } finally {
                    // The reply and then the data parcel go back to the pool on every path,
                    // including the early return and exceptions.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onErrorInfo(
                    int errorCode,
                    String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    data.writeInt(errorCode);
                    // errorMessage is written after the int, matching case 10, which reads the int
                    // and then the string.
                    data.writeString(errorMessage);
                    if (!OaidMonitor.binderTransact(remote, 10, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onErrorInfo(errorCode, errorMessage);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onLoginResult(
                    boolean success,
                    String streamId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    // Booleans cross as ints, 1 for true and 0 for false; the Stub reads any
                    // non-zero value as true.
                    data.writeInt(success ? 1 : 0);
                    data.writeString(streamId);
                    if (!OaidMonitor.binderTransact(remote, 3, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onLoginResult(success, streamId);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onMuteChanged(boolean muted) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    // Same 1/0 encoding; the Stub's case 8 turns it back with a non-zero test.
                    data.writeInt(muted ? 1 : 0);
                    if (!OaidMonitor.binderTransact(remote, 8, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onMuteChanged(muted);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onNetworkEvent(
                    int type,
                    int level,
                    int delay,
                    String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    // Written in parameter order: type, level, delay, then message. The Stub
                    // passes them on as networkType, signalLevel, netDelay and extra.
                    data.writeInt(type);
                    data.writeInt(level);
                    data.writeInt(delay);
                    data.writeString(message);
                    if (!OaidMonitor.binderTransact(remote, 12, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onNetworkEvent(type, level, delay, message);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onPlayStateUpdate(
                    String streamId,
                    String playState,
                    boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    data.writeString(streamId);
                    data.writeString(playState);
                    // The flag goes last, after both strings, so case 4 reads two strings before
                    // the int.
                    data.writeInt(enabled ? 1 : 0);
                    if (!OaidMonitor.binderTransact(remote, 4, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onPlayStateUpdate(streamId, playState, enabled);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onPublishResult(
                    int eventCode,
                    ZegoStreamResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    data.writeInt(eventCode);
                    // A presence flag precedes the parcelable. A null result writes only 0;
                    // otherwise 1 is written, followed by the result's own fields via
                    // writeToParcel.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // On fallback the original result object goes to the default directly, without
                    // a parcel round trip.
                    if (!OaidMonitor.binderTransact(remote, 2, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onPublishResult(eventCode, result);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onQualityChanged(
                    int streamIndex,
                    int quality) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    data.writeInt(streamIndex);
                    // The order is streamIndex then quality; case 7 reads them as channelType then
                    // quality.
                    data.writeInt(quality);
                    if (!OaidMonitor.binderTransact(remote, 7, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onQualityChanged(streamIndex, quality);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public byte[] processData(
                    byte[] data,
                    int dataLen,
                    int offset) throws RemoteException {
                // Named data2 because the parameter data is the byte array being sent.
                Parcel data2 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data2, "com.zaltatro.android.zego.IZegoStateListener");
                    // writeByteArray records the length with the bytes, so case 9 can rebuild the
                    // whole array with createByteArray before it reads dataLen and offset.
                    data2.writeByteArray(data);
                    data2.writeInt(dataLen);
                    data2.writeInt(offset);
                    if (!OaidMonitor.binderTransact(remote, 9, data2, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        // On fallback the default's array is returned as is and the reply is never
                        // read.
                        return ZegoStateListener.Stub.getDefaultImpl().processData(data, dataLen, offset);
                    }
                    reply.readException();
                    // Reads the array the Stub wrote after the no-exception header. A null array
                    // written on that side comes back as null.
                    return reply.createByteArray();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data2);
                }
            }

            @Override
            public void onRoomUpdate(String roomInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    // A single string; case 5 reads it with readString and passes it on as
                    // extendedData.
                    data.writeString(roomInfo);
                    if (!OaidMonitor.binderTransact(remote, 5, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onRoomUpdate(roomInfo);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onStateChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    // A single int; code 6 is handled by onStateChanged in the Stub.
                    data.writeInt(state);
                    if (!OaidMonitor.binderTransact(remote, 6, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onStateChanged(state);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            @Override
            public void onStreamEvent(
                    String streamId,
                    int eventCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.android.zego.IZegoStateListener");
                    data.writeString(streamId);
                    data.writeInt(eventCode);
                    // Code 1 sends streamId and then eventCode; case 1 reads the string before the
                    // int.
                    if (!OaidMonitor.binderTransact(remote, 1, data, reply, 0)
                            && ZegoStateListener.Stub.getDefaultImpl() != null) {
                        ZegoStateListener.Stub.getDefaultImpl().onStreamEvent(streamId, eventCode);
                        return;
                    }
                    reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }
        }

        /**
         * Returns the static default on Proxy2. Every proxy method consults it when a transaction
         * returns false.
         */
        public static ZegoStateListener getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }
}
