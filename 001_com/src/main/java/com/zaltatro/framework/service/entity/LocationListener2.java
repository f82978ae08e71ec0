/*
 * Defines a two-method Binder interface, in Stub/Proxy form, for delivering location updates and
 * reporting a location type. A caller turns an IBinder into a LocationListener2 with
 * Stub.asInterface. In the same process it gets the Stub object itself; otherwise it gets a Proxy2
 * that marshals each call into a transaction. The receiving Stub decodes codes 1 and 2 in
 * onTransact and calls the abstract methods its subclass implements. Both sides must agree on
 * DESCRIPTOR, the transaction codes and the null-flag layout of KGMaplocation arguments.
 */
package com.zaltatro.framework.service.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

public interface LocationListener2 extends IInterface
{

    static abstract class Stub extends Binder implements LocationListener2
    {

        private static class Proxy2 implements LocationListener2
        {

            /**
             * Fallback returned by Stub.getDefaultImpl. When the transaction helper returns false
             * and this is non-null, the proxy methods call it instead of reading a reply.
             */
            public static LocationListener2 sDefaultImpl;

            public IBinder asBinder()
            {
                return remote;
            }

            public int getLocationType()
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    // On a false result with a default implementation, the call is answered
                    // locally and the reply is never read. Otherwise readException rethrows any
                    // exception the remote side wrote, and only then is the int result read.
                    if(!OaidMonitor.binderTransact(remote, 1, _data, _reply, 0) && Stub.getDefaultImpl() != null)
                    {
                        _result = Stub.getDefaultImpl().getLocationType();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    // Both pooled parcels are recycled in finally, so they are returned even when
                    // readException throws.
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
                return _result;
            }

            public void onLocationChanged(KGMaplocation maplocation)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
                    // A leading int flag of 1 or 0 tells the Stub whether a location follows,
                    // since a null argument cannot be flattened. Case 2 in onTransact reads the
                    // same flag before building the object.
                    if(maplocation != null)
                    {
                        _data.writeInt(1);
                        maplocation.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    if(!OaidMonitor.binderTransact(remote, 2, _data, _reply, 0) && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().onLocationChanged(maplocation);
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    OaidMonitor.parcelRecycle(_reply);
                    OaidMonitor.parcelRecycle(_data);
                }
            }

            private IBinder remote;

            Proxy2(IBinder iBinder)
            {
                remote = iBinder;
            }
        }


        public static LocationListener2 getDefaultImpl()
        {
            return Proxy2.sDefaultImpl;
        }

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it and same-process callers skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public static LocationListener2 asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            // A local object registered for DESCRIPTOR is used directly. Any other binder is
            // wrapped in a new Proxy2 on each call, and a null binder yields null.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if(iInterface != null && (iInterface instanceof LocationListener2))
                return (LocationListener2)iInterface;
            else
                return new Proxy2(iBinder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code){
                default:
                    return super.onTransact(code, data, reply, flags);

                // This code is answered with the descriptor string alone, without
                // enforceInterface.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case 1:
                {
                    // Checks the interface token the proxy wrote first, which rejects parcels
                    // meant for another interface before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getLocationType();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case 2:
                {
                    data.enforceInterface(DESCRIPTOR);
                    KGMaplocation _arg0;
                    if(data.readInt() != 0)
                    {
                        _arg0 = KGMaplocation.CREATOR.createFromParcel(data);
                    } else
                    {
                        _arg0 = null;
                    }
                    onLocationChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
        }

        private static final String DESCRIPTOR = "com.zaltatro.framework.service.entity.ILocationListener";
    }


    public abstract int getLocationType()
        throws RemoteException;

    public abstract void onLocationChanged(KGMaplocation maplocation)
        throws RemoteException;
}
