package com.zaltatro.framework.bilib.statistics.cscc.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told how a statistics record that went to the CSCC channel ended: the server's answer
 * (onData) or why it could not be sent (onFailed). Both do nothing unless overridden. A callback
 * that must cross from the app to the common service process extends {@link Stub}.
 */
public interface ICsccCallback extends IInterface {

	/**
	 * Receives the server response. RemoteException signals a failed binder call.
	 */
	default void onResult(String response) throws RemoteException {
	}

	/** The record could not be sent; error says why. */
	default void onFailed(String error) throws RemoteException {
	}

	/** A callback that lives in this process and is reached from others through its binder. */
	abstract class Stub extends Binder implements ICsccCallback {

		private static final String DESCRIPTOR =
				"com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback";
		static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The callback behind binder: itself in its own process, else a proxy; null for null. */
		public static ICsccCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ICsccCallback) {
				return (ICsccCallback) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onData:
				data.enforceInterface(DESCRIPTOR);
				onResult(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_onFailed:
				data.enforceInterface(DESCRIPTOR);
				onFailed(data.readString());
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements ICsccCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onResult(String response) throws RemoteException {
				call(TRANSACTION_onData, response);
			}

			@Override
			public void onFailed(String error) throws RemoteException {
				call(TRANSACTION_onFailed, error);
			}

			private void call(int code, String text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(text);
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
