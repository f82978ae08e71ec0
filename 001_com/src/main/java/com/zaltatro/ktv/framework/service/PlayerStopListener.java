/*
 * Declares a binder callback, onStop, that carries one int reason, and the stub and proxy classes
 * that move it between processes. The caller wraps its IBinder with asInterface and calls onStop
 * on the result. The proxy writes the descriptor and then the int, and sends transaction 1. The
 * stub verifies the descriptor, reads the int back and passes it to the local onStop. When the
 * transaction returns false, the proxy's static defaultImpl receives the same reason instead.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface PlayerStopListener extends IInterface {
    public void onStop(int reason) throws RemoteException;

    public static abstract class PlayerStopListenerStub extends Binder implements com.zaltatro.ktv.framework.service.PlayerStopListener {

        public PlayerStopListenerStub()
        {
        }

        /**
         * Null in, null out. A local object under this descriptor that implements the interface is
         * returned directly, and otherwise a proxy wraps the binder.
         */
        public static com.zaltatro.ktv.framework.service.PlayerStopListener asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerStopListener");
            if(iinterface != null && (iinterface instanceof com.zaltatro.ktv.framework.service.PlayerStopListener))
                return (com.zaltatro.ktv.framework.service.PlayerStopListener)iinterface;
            else
                return new PlayerStopListenerProxy(ibinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch(code)
            {
                default:
                    // This code only gets the descriptor string written back; unknown codes other
                    // than this one go to Binder's default handler.
                    if(code == 0x5f4e5446)
                    {
                        reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerStopListener");
                        return true;
                    }
                    else
                    {
                        return super.onTransact(code, data, reply, flags);
                    }

                case 1: // '\001'
                    data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerStopListener");
                    // The int is read in the same slot the proxy writes it, right after the
                    // descriptor. A change to that order on either side would misread the reason.
                    int reson = data.readInt();
                    onStop(reson);
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        public static com.zaltatro.ktv.framework.service.PlayerStopListener getDefaultImpl()
        {
            return PlayerStopListenerProxy.defaultImpl;
        }

        private static class PlayerStopListenerProxy
            implements com.zaltatro.ktv.framework.service.PlayerStopListener
        {

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onStop(int reason)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerStopListener");
                    // The reason is written after the descriptor token, matching the order in
                    // which onTransact reads them.
                    data.writeInt(reason);
                    // If the transaction returns false and a fallback exists, the fallback gets
                    // the same reason in this process and the reply is skipped.
                    if(!OaidMonitor.binderTransact(remote, 1, data, reply, 0) && PlayerStopListenerStub.getDefaultImpl() != null)
                    {
                        PlayerStopListenerStub.getDefaultImpl().onStop(reason);
                        return;
                    }
                    // Turns an exception recorded by the remote stub into one thrown here.
                    reply.readException();
                } finally {
                    // Freed in finally so both parcels are returned on every exit, including the
                    // fallback return.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            private IBinder remote;
            /**
             * One static fallback for all proxies. When it is null, a false transaction result
             * goes straight on to readException.
             */
            public static com.zaltatro.ktv.framework.service.PlayerStopListener defaultImpl;

            PlayerStopListenerProxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }
    }

}
