/*
 * Defines a Binder interface for passing simple values between processes. Int, long, boolean,
 * String and Bundle values are each addressed by an int key, and a whole VariableMap and a count
 * can also be read or written. The nested abstract stub is the receiving side: asInterface gives
 * callers either the local object or a proxy, and onTransact decodes each numbered call and hands
 * it to the concrete subclass. The proxy is the sending side: each method writes the interface
 * token and its arguments into a Parcel, transacts with a fixed code through OaidMonitor, then
 * reads the reply. Codes 1 to 13, and the order of the fields written and read, must match on both
 * sides. When the transaction reports false and a static default implementation is set, the call
 * goes to that object instead.
 */
package com.zaltatro.common.environment;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * 用来传递简单数据的binder接口
 */
public interface GlobalVariable extends IInterface {


    /**
     * Answered by the stub under code 9, with no arguments; what is counted is left to the
     * implementing subclass.
     */
    int getCount() throws RemoteException;

    int getInt(int paramInt) throws RemoteException;

    void setInt(int paramInt1, int paramInt2) throws RemoteException;

    void setLong(int paramInt, long paramLong) throws RemoteException;

    /**
     * A null Bundle is allowed: the proxy sends a 0 presence flag and the stub passes null on to
     * the implementation.
     */
    void setBundle(int paramInt, Bundle paramBundle) throws RemoteException;

    void setString(int paramInt, String paramString) throws RemoteException;

    void setBoolean(int paramInt, boolean paramBoolean) throws RemoteException;

    /**
     * May receive null, because the stub turns a 0 presence flag in the parcel into a null
     * argument.
     */
    void setVariables(VariableMap paramVariableMap) throws RemoteException;

    /**
     * A null result is sent back as a 0 flag, and the proxy then returns null to its caller.
     */
    VariableMap getVariables() throws RemoteException;

    boolean getBoolean(int paramInt) throws RemoteException;

    long getLong(int paramInt) throws RemoteException;

    /**
     * A null result travels as a 0 presence flag and comes back to the caller as null.
     */
    Bundle getBundle(int paramInt) throws RemoteException;

    String getString(int paramInt) throws RemoteException;

    /**
     * Receiving half of the interface: subclasses implement the getters and setters, and this
     * class turns incoming transactions into calls on them.
     */
    abstract class GlobalVariableStub extends Binder implements GlobalVariable {


        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * find it when caller and stub share a process, so no parceling happens in that case.
         */
        public GlobalVariableStub() {
            attachInterface(this, "com.zaltatro.common.environment.IGlobalVariable");
        }

        /**
         * A null binder gives null, a binder that resolves to a local GlobalVariable is returned
         * as is, and any other binder is wrapped in a new proxy each call.
         */
        public static GlobalVariable asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.zaltatro.common.environment.IGlobalVariable");
            if ((iin != null) && ((iin instanceof GlobalVariable))) {
                return (GlobalVariable) iin;
            }
            return new GlobalVariableStub.GlobalVariableProxy(obj);
        }

        /**
         * Each handled case first checks the token the proxy wrote, then reads the arguments in
         * exactly the order the matching proxy method wrote them. It writes the no-exception
         * header before any result and returns true to mark the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Codes outside the listed cases are left to the base Binder handling, which
                // decides the return value.
                default:
                    return super.onTransact(code, data, reply, flags);
                case 1:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    // Java evaluates arguments left to right, so the first readInt is the key and
                    // the second the value, matching the key-then-value order of the proxy.
                    setInt(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    int _result = getInt(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 3:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    // Any non-zero int counts as true, while the proxy only ever sends 1 or 0.
                    setBoolean(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    boolean _result1 = getBoolean(data.readInt());
                    reply.writeNoException();
                    // Booleans travel as ints because the reply is read back with readInt and
                    // compared against zero.
                    reply.writeInt(_result1 ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    setLong(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    long _result2 = getLong(data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_result2);
                    return true;
                case 7:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    setString(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    String _result3 = getString(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case 9:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    int _result4 = getCount();
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case 10:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    VariableMap _result5 = getVariables();
                    reply.writeNoException();
                    // A 1 flag followed by the map contents, or a lone 0 for null; the proxy reads
                    // this same flag before deciding whether to build a VariableMap. The flag
                    // value 1 passed to writeToParcel is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                    if (_result5 != null) {
                        reply.writeInt(1);
                        _result5.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 11:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    VariableMap _arg0;
                    // The proxy writes a 1 flag before a non-null map and a 0 flag for null, so
                    // the flag must be read before the map itself.
                    if (data.readInt() != 0) {
                        _arg0 = VariableMap.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    setVariables(_arg0);
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    Bundle _result6 = getBundle(data.readInt());
                    reply.writeNoException();
                    if (_result6 != null) {
                        reply.writeInt(1);
                        _result6.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 13:
                    data.enforceInterface("com.zaltatro.common.environment.IGlobalVariable");
                    // The key is read before the presence flag because the proxy writes the key
                    // first, then the flag, then the Bundle contents.
                    int _key = data.readInt();
                    Bundle _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    setBundle(_key, _arg1);
                    reply.writeNoException();
                    return true;
                // This value is IBinder.INTERFACE_TRANSACTION. Breaking out of the switch skips
                // the default branch and reaches the descriptor write below.
                case 1598968902:
                    break;
            }
            // Only reached for the interface query: the reply carries just the descriptor string,
            // with no exception header.
            reply.writeString("com.zaltatro.common.environment.IGlobalVariable");
            return true;
        }

        /**
         * Returns the fallback used by proxies when a transaction reports false; it may be null.
         */
        public static GlobalVariable getDefaultImpl() {
            return GlobalVariableStub.GlobalVariableProxy.defaultImpl;
        }

        /**
         * The stub is itself the Binder, so it returns itself rather than a remote handle.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Sending half: each method marshals its arguments, transacts with the code that the stub
         * switch assigns to the same operation, and unmarshals the reply.
         */
        private static class GlobalVariableProxy implements GlobalVariable {
            /**
             * Static and shared by every proxy instance, and consulted only after binderTransact
             * returns false.
             */
            public static GlobalVariable defaultImpl;
            /**
             * Handle to the stub in the other process, fixed at construction and used for every
             * transaction.
             */
            private IBinder remote;

            GlobalVariableProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote handle, so comparing asBinder results tells whether two
                // proxies reach the same stub.
                return this.remote;
            }

            @Override
            public void setInt(int key, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    _data.writeInt(value);
                    // The fallback needs both conditions: if binderTransact returns false but no
                    // default implementation is set, execution continues to readException on the
                    // reply.
                    if ((!OaidMonitor.binderTransact(this.remote, 1, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        GlobalVariableStub.getDefaultImpl().setInt(key, value);
                        return;
                    }
                    // readException rethrows an exception that the stub side reported in the reply
                    // header, and returns quietly when writeNoException was written.
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public int getInt(int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    if ((!OaidMonitor.binderTransact(this.remote, 2, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        return GlobalVariableStub.getDefaultImpl().getInt(key);
                    }
                    _reply.readException();
                    // The result must be read after readException, because the stub writes the
                    // status header before the int.
                    return _reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void setBoolean(int key, boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    // Encoded as 1 or 0 to match the readInt() != 0 decoding in stub case 3.
                    _data.writeInt(value ? 1 : 0);
                    if ((!OaidMonitor.binderTransact(this.remote, 3, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        GlobalVariableStub.getDefaultImpl().setBoolean(key, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public boolean getBoolean(int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    if ((!OaidMonitor.binderTransact(this.remote, 4, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        return GlobalVariableStub.getDefaultImpl().getBoolean(key);
                    }
                    _reply.readException();
                    // Decodes the int written by stub case 4, where any non-zero value means true.
                    boolean bool = _reply.readInt() != 0;
                    return bool;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void setLong(int key, long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    // Written as a long so that stub case 5 can read it with readLong right after
                    // the key.
                    _data.writeLong(value);
                    if ((!OaidMonitor.binderTransact(this.remote, 5, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        GlobalVariableStub.getDefaultImpl().setLong(key, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public long getLong(int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    if ((!OaidMonitor.binderTransact(this.remote, 6, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        return GlobalVariableStub.getDefaultImpl().getLong(key);
                    }
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void setString(int key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    // Parcel.writeString accepts null, and the stub's readString then hands null
                    // on to setString.
                    _data.writeString(value);
                    if ((!OaidMonitor.binderTransact(this.remote, 7, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        GlobalVariableStub.getDefaultImpl().setString(key, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public String getString(int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    if ((!OaidMonitor.binderTransact(this.remote, 8, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        return GlobalVariableStub.getDefaultImpl().getString(key);
                    }
                    _reply.readException();
                    // Mirrors the writeString in stub case 8, so a null held by the implementation
                    // comes back as null.
                    return _reply.readString();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public int getCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    // No arguments follow the token, so stub case 9 only checks the interface
                    // before calling getCount.
                    if ((!OaidMonitor.binderTransact(this.remote, 9, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        return GlobalVariableStub.getDefaultImpl().getCount();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public VariableMap getVariables() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    if ((!OaidMonitor.binderTransact(this.remote, 10, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        return GlobalVariableStub.getDefaultImpl().getVariables();
                    }
                    _reply.readException();
                    VariableMap _result;
                    // A 0 flag from stub case 10 means the implementation returned null, and no
                    // map data follows in the reply.
                    if (_reply.readInt() != 0) {
                        _result = VariableMap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void setVariables(VariableMap variables) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    // The presence flag lets a null argument cross the boundary. Flags value 0 is
                    // used here because this is an argument, not a return value.
                    if (variables != null) {
                        _data.writeInt(1);
                        variables.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((!OaidMonitor.binderTransact(this.remote, 11, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        GlobalVariableStub.getDefaultImpl().setVariables(variables);
                        return;
                    }
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public Bundle getBundle(int key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    if ((!OaidMonitor.binderTransact(this.remote, 12, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        // The fallback receives the same key and its Bundle is returned without
                        // going through any parcel.
                        return GlobalVariableStub.getDefaultImpl().getBundle(key);
                    }
                    _reply.readException();
                    Bundle _result;
                    // Reads the flag written by stub case 12 before deciding whether Bundle
                    // contents follow.
                    if (_reply.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            @Override
            public void setBundle(int key, Bundle value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(_data, "com.zaltatro.common.environment.IGlobalVariable");
                    _data.writeInt(key);
                    // Same presence-flag layout as setVariables, but placed after the key to match
                    // the read order in stub case 13.
                    if (value != null) {
                        _data.writeInt(1);
                        value.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if ((!OaidMonitor.binderTransact(this.remote, 13, _data, _reply, 0)) && (GlobalVariableStub.getDefaultImpl() != null)) {
                        // The default implementation gets the original Bundle object rather than a
                        // copy rebuilt from the parcel.
                        GlobalVariableStub.getDefaultImpl().setBundle(key, value);
                        return;
                    }

                    // Surfaces an exception thrown by the remote setBundle. A void call has no
                    // further reply data to read.
                    _reply.readException();
                } finally {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }
        }
    }
}
