// Stand-in for the QQ Music open API SDK's service binder interface: only what this app calls. QQ Music's service never binds here, so only a binder of this process can answer.
package com.tencent.qqmusic.third.api.contract;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IQQMusicApi extends IInterface {

    Bundle execute(String action, Bundle params) throws RemoteException;

    void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IQQMusicApi {

        private static final String DESCRIPTOR = "com.tencent.qqmusic.third.api.contract.IQQMusicApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; null for a binder of another process. */
        public static IQQMusicApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IQQMusicApi ? (IQQMusicApi) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
