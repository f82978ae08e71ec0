/*
 * Declares a binder callback with one no-argument method, onStartRecord, and the stub and proxy
 * classes that carry it across processes. The receiving side subclasses the stub, and the calling
 * side turns the IBinder it holds into this interface through asInterface. A call on the proxy
 * packs the descriptor into a parcel and sends transaction code 1. The stub's onTransact checks
 * that descriptor before invoking the local onStartRecord. A static defaultImpl on the proxy,
 * exposed by getDefaultImpl, is used in place of the remote side when the transaction returns
 * false.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface PlayerStartRecordListener extends IInterface {
    public void onStartRecord() throws RemoteException;

    public static abstract class PlayerStartRecordListenerStub extends Binder implements com.zaltatro.ktv.framework.service.PlayerStartRecordListener {

        public PlayerStartRecordListenerStub()
        {
        }

        /**
         * A null binder gives null. A same-process binder registered under this descriptor is cast
         * and used directly, and any other binder is wrapped in a proxy that forwards through
         * transact.
         */
        public static com.zaltatro.ktv.framework.service.PlayerStartRecordListener asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");
            if(iinterface != null && (iinterface instanceof com.zaltatro.ktv.framework.service.PlayerStartRecordListener))
                return (com.zaltatro.ktv.framework.service.PlayerStartRecordListener)iinterface;
            else
                return new PlayerStartRecordListenerProxy(ibinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch(code)
            {
                default:
                    // Returns the descriptor string for this code rather than running the
                    // callback; other codes it does not know fall to Binder.onTransact.
                    if(code == 0x5f4e5446)
                    {
                        reply.writeString("com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");
                        return true;
                    }
                    else
                    {
                        return super.onTransact(code, data, reply, flags);
                    }

                case 1: // '\001'
                    // Checks the parcel's leading descriptor before the callback is run, so a
                    // parcel for another interface is refused.
                    data.enforceInterface("com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");
                    onStartRecord();
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        public static com.zaltatro.ktv.framework.service.PlayerStartRecordListener getDefaultImpl()
        {
            return PlayerStartRecordListenerProxy.defaultImpl;
        }

        private static class PlayerStartRecordListenerProxy
                implements com.zaltatro.ktv.framework.service.PlayerStartRecordListener
        {

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onStartRecord()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.ktv.framework.service.OnPlayerStartRecordListener");
                    // A false transaction result with a fallback present runs the fallback's
                    // onStartRecord locally and returns early. The reply is then never read.
                    if(!OaidMonitor.binderTransact(remote, 1, data, reply, 0) && PlayerStartRecordListenerStub.getDefaultImpl() != null)
                    {
                        PlayerStartRecordListenerStub.getDefaultImpl().onStartRecord();
                        return;
                    }
                    // Surfaces an exception that the stub side wrote into the reply as a thrown
                    // exception here.
                    reply.readException();
                } finally {
                    // Recycling sits in finally so both parcels go back on the early fallback
                    // return and when an exception propagates.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            private IBinder remote;
            /**
             * Static, so one fallback serves all proxies of this interface. getDefaultImpl returns
             * it, and a null value disables the fallback path.
             */
            public static com.zaltatro.ktv.framework.service.PlayerStartRecordListener defaultImpl;

            PlayerStartRecordListenerProxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }
    }

}
