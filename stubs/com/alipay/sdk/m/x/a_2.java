// Stand-in for the vendor device-id service's binder interface that the Alipay SDK queries: no such service runs here, so a
// remote binder reads no id.
package com.alipay.sdk.m.x;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {

    /** The device's OAID. */
    String a() throws RemoteException;

    abstract class a_3 extends Binder implements a_2 {
        private static final String DESCRIPTOR = a_2.class.getName();

        /** The service in this process if it is one, else a view of the remote one that reads no id. */
        public static a_2 a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new a_2() {
                @Override
                public String a() {
                    return null;
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
