/*
 * Defines a two-method Binder interface for passing named events between processes, with a stub
 * for the receiving side and a proxy for the calling side. When the binder lives in the same
 * process, asInterface hands back the stub itself. Otherwise it returns a proxy that writes the
 * arguments into a Parcel under transaction codes 1 and 2, and the stub's onTransact reads them
 * back in the same order and calls the local implementation.
 */
package com.zaltatro.common.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface ICallback extends IInterface {
	void onEvent(String className, String methodName) throws RemoteException;

	void onEventWithValue(String className, String methodName, int arg1Int) throws RemoteException;

	//	接收回调事件
	public static abstract class ICallbackStub extends Binder implements ICallback {

		public ICallbackStub() {
			// Registering the descriptor lets queryLocalInterface find this object, so
			// same-process callers skip parceling entirely.
			attachInterface(this, "com.zaltatro.common.callback.ICallback");
		}

		public static ICallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.zaltatro.common.callback.ICallback");
			if (((iin != null) && (iin instanceof ICallback))) {
				return (ICallback) iin;
			}
			return new ICallbackProxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.zaltatro.common.callback.ICallback");
				return true;
			case TRANSACTION_onEvent:
				// The descriptor checked here is the same string the proxy passes to
				// writeParcelToken; the reads that follow must match the proxy's write order, two
				// strings and then, for code 2, an int.
				data.enforceInterface("com.zaltatro.common.callback.ICallback");
				String arg0 = data.readString(); 
				String arg1 = data.readString();
				this.onEvent(arg0, arg1);
				reply.writeNoException();
				return true;
			case TRANSACTION_onEventWithValue:
				data.enforceInterface("com.zaltatro.common.callback.ICallback");
				String argg0 = data.readString(); 
				String argg1 = data.readString();
				int argg2 = data.readInt();
				this.onEventWithValue(argg0, argg1, argg2);
				reply.writeNoException();
				return true;
			}
			// Other codes, including Binder's own system codes, fall through to the base
			// implementation.
			return super.onTransact(code, data, reply, flags);
		}

		private static class ICallbackProxy implements ICallback {
			@SuppressWarnings("unused")
			public static ICallback defaultImpl;

			private IBinder remote;

			public IBinder asBinder() {
				return remote;
			}

			ICallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public void onEvent(String className, String methodName) throws RemoteException {
			Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    try {
		    	OaidMonitor.writeParcelToken(data, "com.zaltatro.common.callback.ICallback");
		    	data.writeString(className);
		    	data.writeString(methodName);
		    	// Flag 0 makes a blocking two-way call. If the transaction reports false and a
		    	// default implementation is set, that implementation handles the call locally;
		    	// otherwise readException rethrows any exception the receiver wrote into the
		    	// reply.
		    	if (!OaidMonitor.binderTransact(remote, TRANSACTION_onEvent, data, reply, 0) && ICallbackStub.getDefaultImpl() != null) {
		    		ICallbackStub.getDefaultImpl().onEvent(className, methodName);
		    	}else {
		    		reply.readException();
		        }
			} finally {
				// Both parcels come from the pool via obtain, so they are recycled in finally even
				// when the call throws.
				OaidMonitor.parcelRecycle(reply);
				OaidMonitor.parcelRecycle(data);
			}
			}

		@Override
		public void onEventWithValue(String className, String methodName,
				int arg1Int) throws RemoteException {
			Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    try {
		    	OaidMonitor.writeParcelToken(data, "com.zaltatro.common.callback.ICallback");
		    	data.writeString(className);
		    	data.writeString(methodName);
		    	data.writeInt(arg1Int);
		    	if (!OaidMonitor.binderTransact(remote, TRANSACTION_onEventWithValue, data, reply, 0) && ICallbackStub.getDefaultImpl() != null) {
		    		ICallbackStub.getDefaultImpl().onEventWithValue(className, methodName, arg1Int);
		    	}
				else {
					reply.readException();
				}
		    } finally {
				OaidMonitor.parcelRecycle(reply);
				OaidMonitor.parcelRecycle(data);
			}
		}
	}

		public static ICallback getDefaultImpl() {
			return ICallbackProxy.defaultImpl;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
	
	/**
	 * The proxy and stub must use the same codes for each method.
	 */
	static final int TRANSACTION_onEvent = 1;
	static final int TRANSACTION_onEventWithValue = 2;
	
	
}
