/*
 * Defines a Binder callback contract that reports sub-download start and progress, keyed by a long
 * id. Stub decodes transactions on the receiving side, and Proxy2 encodes calls on the sending
 * side. Both calls send the id, then a presence marker and an optional KGDownloadingInfo; the
 * progress call adds one trailing int value. Proxy2's write order and Stub.onTransact's read order
 * must stay identical.
 */
package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * Binder callback interface for sub-download events, under the descriptor
 * "com.zaltatro.common.filemanager.ISubDownloadListener".
 */
public interface SubDownloadListener extends IInterface {
    void onSubDownloadStart(long id, KGDownloadingInfo info) throws RemoteException;

    void onSubDownloadProgress(long id, KGDownloadingInfo info, int value) throws RemoteException;

   public static abstract class Stub extends Binder implements com.zaltatro.common.filemanager.SubDownloadListener {
       /**
        * Stub.onTransact matches the literal values 1 and 2, so these constants and the switch
        * cases must change together.
        */
       static final int TRANSACTION_onSubDownloadProgress = 2;
      static final int TRANSACTION_onSubDownloadStart = 1;

      public Stub() {
         this.attachInterface(this, "com.zaltatro.common.filemanager.ISubDownloadListener");
      }

      public static com.zaltatro.common.filemanager.SubDownloadListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            // Same-process lookups return the registered object itself. A remote binder gets a
            // Proxy2 wrapper, and a null binder gives null.
            IInterface iin = binder.queryLocalInterface("com.zaltatro.common.filemanager.ISubDownloadListener");
            return (com.zaltatro.common.filemanager.SubDownloadListener)(iin != null && iin instanceof com.zaltatro.common.filemanager.SubDownloadListener ? (com.zaltatro.common.filemanager.SubDownloadListener)iin : new Proxy2(binder));
         }
      }

      /**
       * Returns the static fallback Proxy2 calls when binderTransact reports false.
       */
      public static com.zaltatro.common.filemanager.SubDownloadListener getDefaultImpl() {
         return Proxy2.sDefaultImpl;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
           if (code == INTERFACE_TRANSACTION) {
               reply.writeString("com.zaltatro.common.filemanager.ISubDownloadListener");
               return true;
           } else {
               // Both locals start as null, so a 0 presence marker leaves the info argument null.
               KGDownloadingInfo progressInfo = null;
               KGDownloadingInfo startInfo = null;
               switch(code) {
                   case 1:
                       data.enforceInterface("com.zaltatro.common.filemanager.ISubDownloadListener");
                       // The id is read as a long to match the proxy's writeLong. Reading an int
                       // instead would shift every later field.
                       long startId = data.readLong();
                       if (data.readInt() != 0) {
                           startInfo = KGDownloadingInfo.CREATOR.createFromParcel(data);
                       }

                       this.onSubDownloadStart(startId, startInfo);
                       reply.writeNoException();
                       return true;
                   case 2:
                       data.enforceInterface("com.zaltatro.common.filemanager.ISubDownloadListener");
                       long progressId = data.readLong();
                       if (data.readInt() != 0) {
                           progressInfo = KGDownloadingInfo.CREATOR.createFromParcel(data);
                       }

                       // value is read after the optional info. With info null, the stream is id,
                       // 0, value, so the marker alone decides whether Parcelable bytes sit in
                       // between.
                       this.onSubDownloadProgress(progressId, progressInfo, data.readInt());
                       reply.writeNoException();
                       return true;
                   default:
                       // Other codes go to Binder.onTransact, which returns false for codes it
                       // does not handle.
                       return super.onTransact(code, data, reply, flags);
               }
           }
       }

   private static class Proxy2 implements SubDownloadListener {
      /**
       * This field is static, so every proxy of this interface shares it as the fallback.
       */
      public static SubDownloadListener sDefaultImpl;
      private IBinder mRemote;

      Proxy2(IBinder remote) {
         this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
         // Returns the remote binder rather than this proxy.
         return this.mRemote;
      }

      @Override
      public void onSubDownloadStart(long id, KGDownloadingInfo info) throws RemoteException {
         // Both parcels go to parcelRecycle in finally, on every exit path.
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            // This descriptor must equal the one the stub checks with enforceInterface.
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.ISubDownloadListener");
            data.writeLong(id);
            // Marker 1 followed by the object, or a lone 0 for null, as case 1 of the stub
            // expects.
            if (info != null) {
               data.writeInt(1);
               info.writeToParcel(data, 0);
            } else {
               data.writeInt(0);
            }

            // A true result, or false with no fallback set, reads the reply and rethrows any
            // remote exception. False with a fallback delegates below instead.
            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.SubDownloadListener.Stub.TRANSACTION_onSubDownloadStart, data, reply, 0) || com.zaltatro.common.filemanager.SubDownloadListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            com.zaltatro.common.filemanager.SubDownloadListener.Stub.getDefaultImpl().onSubDownloadStart(id, info);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }

      @Override
      public void onSubDownloadProgress(long id, KGDownloadingInfo info, int value) throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.ISubDownloadListener");
            data.writeLong(id);
            if (info != null) {
               data.writeInt(1);
               info.writeToParcel(data, 0);
            } else {
               data.writeInt(0);
            }

            // value goes last, after the info marker and any info bytes, which is where case 2 of
            // the stub reads it.
            data.writeInt(value);
            if (OaidMonitor.binderTransact(this.mRemote,com.zaltatro.common.filemanager.SubDownloadListener.Stub.TRANSACTION_onSubDownloadProgress, data, reply, 0) || com.zaltatro.common.filemanager.SubDownloadListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            // Reached only when binderTransact returned false and a fallback is set.
            com.zaltatro.common.filemanager.SubDownloadListener.Stub.getDefaultImpl().onSubDownloadProgress(id, info, value);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }
      }
   }
   }
}
