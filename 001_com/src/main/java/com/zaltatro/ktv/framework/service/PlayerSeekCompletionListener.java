/*
 * Declares a binder callback with one no-argument method, onSeekCompleted, and the stub and proxy
 * classes that carry it between processes. A receiver extends the stub and implements
 * onSeekCompleted. A sender wraps the IBinder it was given with asInterface and calls the same
 * method on the result. The proxy writes the descriptor into a parcel and sends transaction 1, and
 * the stub's onTransact checks the descriptor and runs the local onSeekCompleted. The proxy's
 * static defaultImpl, read through getDefaultImpl, is the fallback the proxy calls when the
 * transaction returns false.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface PlayerSeekCompletionListener extends IInterface {
  public void onSeekCompleted() throws RemoteException;
  public static abstract class PlayerSeekCompletionListenerStub extends Binder implements com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener {

    public PlayerSeekCompletionListenerStub()
    {
    }

    /**
     * Returns null for a null binder. A binder in this process whose local interface matches the
     * descriptor is returned as is, so calls skip parceling; any other binder gets a new proxy.
     */
    public static com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener asInterface(IBinder ibinder)
    {
        if(ibinder == null)
            return null;
        IInterface iinterface = ibinder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerSeekCompletionListener");
        if(iinterface != null && (iinterface instanceof com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener))
            return (com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener)iinterface;
        else
            return new PlayerSeekCompletionListenerProxy(ibinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch(code)
        {
        default:
            // This code is answered with the descriptor string instead of being dispatched; every
            // other unknown code goes to Binder's default handling.
            if(code == 0x5f4e5446)
            {
                reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerSeekCompletionListener");
                return true;
            }
            else
            {
                return super.onTransact(code, data, reply, flags);
            }

        case 1: // '\001'
            // enforceInterface rejects a parcel that does not start with this descriptor, so
            // onSeekCompleted never runs for a foreign caller.
            data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerSeekCompletionListener");
            onSeekCompleted();
            reply.writeNoException();
            break;
        }
        return true;
    }

    public static com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener getDefaultImpl()
    {
        return PlayerSeekCompletionListenerProxy.defaultImpl;
    }

        private static class PlayerSeekCompletionListenerProxy
            implements com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener
        {

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onSeekCompleted()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerSeekCompletionListener");
                    // When the transaction reports false and a fallback is set, the fallback runs
                    // in this process and the method returns without reading the reply. With no
                    // fallback it goes on to readException.
                    if(!OaidMonitor.binderTransact(remote, 1, data, reply, 0) && PlayerSeekCompletionListenerStub.getDefaultImpl() != null)
                    {
                        PlayerSeekCompletionListenerStub.getDefaultImpl().onSeekCompleted();
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply; after the stub's
                    // writeNoException there is nothing to throw.
                    reply.readException();
                } finally {
                    // Both parcels are released in finally, so they are freed on a normal return,
                    // on the fallback return and when readException throws.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            private IBinder remote;
            /**
             * Shared by every proxy of this interface. While it is null the fallback branch above
             * is skipped.
             */
            public static com.zaltatro.ktv.framework.service.PlayerSeekCompletionListener defaultImpl;

            PlayerSeekCompletionListenerProxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }
}
}
