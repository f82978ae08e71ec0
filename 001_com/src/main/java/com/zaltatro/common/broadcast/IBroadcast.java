/*
 * Binder interface with a single call, send(Intent), in stub and proxy form. BroadcastStub is the
 * receiving side: asInterface returns the stub itself for a binder in this process and wraps a
 * remote binder in Proxy2. Proxy2 marshals the intent behind a 1/0 presence flag, which onTransact
 * reads back before calling send.
 */
package com.zaltatro.common.broadcast;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface IBroadcast extends IInterface {

	void send(Intent intent) throws RemoteException;

	public static abstract class BroadcastStub extends Binder implements IBroadcast {
		private static final String DESCRIPTOR = "com.zaltatro.common.broadcast.IBroadcast";

		/**
		 * Equals 1, the literal code that Proxy2 passes when transacting.
		 */
		static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public BroadcastStub() {
			// Registers this stub under DESCRIPTOR so queryLocalInterface finds it for
			// same-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBroadcast asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface obj = binder.queryLocalInterface(DESCRIPTOR);
			if (obj != null && obj instanceof IBroadcast) {
				return (IBroadcast) obj;
			}
			return new Proxy2(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
			switch (code) {
				// Answers interface queries with the descriptor.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_send:
					data.enforceInterface(DESCRIPTOR);
	
					Intent broadcast;
					// A 0 flag means a null intent was sent, and send receives null.
					if (0 != data.readInt()) {
						broadcast = Intent.CREATOR.createFromParcel(data);
					} else {
						broadcast = null;
					}
					this.send(broadcast);
					reply.writeNoException();
					return true;
			}
			return super.onTransact(code, data, reply, flag);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		private static class Proxy2 implements com.zaltatro.common.broadcast.IBroadcast {
            private IBinder remote;
            /**
             * Fallback used when the transact returns false; null unless assigned.
             */
            public static com.zaltatro.common.broadcast.IBroadcast defaultImpl;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void send(Intent intent) throws RemoteException {
				Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
				try {
	                OaidMonitor.writeParcelToken(data, DESCRIPTOR);
	                if (intent != null) {
	                    data.writeInt(1);
	                    intent.writeToParcel(data, 0);
	                } else {
	                    data.writeInt(0);
	                }
	                // Code 1 matches TRANSACTION_send. After a successful transact, or when no
	                // fallback is set, any exception is read from the reply; otherwise the call is
	                // repeated on the default implementation.
	                if (OaidMonitor.binderTransact(this.remote, 1, data, reply, 0) || getDefaultImpl() == null) {
	                    reply.readException();
	                    return;
	                }
	                getDefaultImpl().send(intent);
				} finally {
					OaidMonitor.parcelRecycle(reply);
	                OaidMonitor.parcelRecycle(data);
				}
			}
		}
		
		public static com.zaltatro.common.broadcast.IBroadcast getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
	}
}
