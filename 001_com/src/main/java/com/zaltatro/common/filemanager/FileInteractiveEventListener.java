/*
 * Defines a Binder callback contract for task start and finish, status codes and file event
 * strings. Stub decodes incoming transactions into calls on the receiving object; Proxy2 encodes
 * calls on the sending side. Each proxy call writes the descriptor token and at most one argument,
 * then decides between reading the reply and delegating to a default implementation. The numeric
 * codes in Proxy2 and in Stub.onTransact must stay paired.
 */
package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * Binder callback interface under the descriptor
 * "com.zaltatro.common.filemanager.IFileInteractiveEventListener". Only onFileEvent and onStatusCode
 * carry data; the task start and finish calls send just the interface token.
 */
public interface FileInteractiveEventListener extends IInterface {
    void onTaskStarted() throws RemoteException;

    void onStatusCode(int code) throws RemoteException;

    void onFileEvent(String event) throws RemoteException;

    void onTaskFinished() throws RemoteException;

   public static abstract class Stub extends Binder implements com.zaltatro.common.filemanager.FileInteractiveEventListener {
       /**
        * Codes 3 and 4 belong to onTaskStarted and onTaskFinished, even though those methods are
        * declared first and last. The switch in onTransact uses these same numbers as literals.
        */
       static final int TRANSACTION_onFileEvent = 1;
      static final int TRANSACTION_onStatusCode = 2;
      static final int TRANSACTION_onTaskFinished = 4;
      static final int TRANSACTION_onTaskStarted = 3;

      public Stub() {
         this.attachInterface(this, "com.zaltatro.common.filemanager.IFileInteractiveEventListener");
      }

      public static com.zaltatro.common.filemanager.FileInteractiveEventListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            // Same-process lookups return the registered object itself. Otherwise the binder is
            // wrapped in a Proxy2, and a null binder gives null.
            IInterface iin = binder.queryLocalInterface("com.zaltatro.common.filemanager.IFileInteractiveEventListener");
            return (com.zaltatro.common.filemanager.FileInteractiveEventListener)(iin != null && iin instanceof com.zaltatro.common.filemanager.FileInteractiveEventListener ? (com.zaltatro.common.filemanager.FileInteractiveEventListener)iin : new Proxy2(binder));
         }
      }

      /**
       * Returns the shared static fallback that each Proxy2 method calls when binderTransact
       * reports false.
       */
      public static com.zaltatro.common.filemanager.FileInteractiveEventListener getDefaultImpl() {
         return Proxy2.sDefaultImpl;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
           if (code == INTERFACE_TRANSACTION) {
               // Answers the framework's descriptor query with this interface's name.
               reply.writeString("com.zaltatro.common.filemanager.IFileInteractiveEventListener");
               return true;
           } else {
               switch(code) {
                   case 1:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileInteractiveEventListener");
                       // The event may be null, since readString gives null when the sender wrote
                       // a null string.
                       this.onFileEvent(data.readString());
                       reply.writeNoException();
                       return true;
                   case 2:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileInteractiveEventListener");
                       // The status code is a plain int with no marker, so every call delivers a
                       // value.
                       this.onStatusCode(data.readInt());
                       reply.writeNoException();
                       return true;
                   case 3:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileInteractiveEventListener");
                       // Only the token precedes this call, so nothing is read after
                       // enforceInterface.
                       this.onTaskStarted();
                       reply.writeNoException();
                       return true;
                   case 4:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileInteractiveEventListener");
                       this.onTaskFinished();
                       reply.writeNoException();
                       return true;
                   default:
                       // Other codes go to Binder.onTransact, which returns false for codes it
                       // does not handle.
                       return super.onTransact(code, data, reply, flags);
               }
           }
       }

   private static class Proxy2 implements FileInteractiveEventListener {
      /**
       * This field is static, so every proxy of this interface shares one fallback.
       */
      public static FileInteractiveEventListener sDefaultImpl;
      private IBinder mRemote;

      Proxy2(IBinder remote) {
         this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
         // Returns the remote binder rather than the proxy itself.
         return this.mRemote;
      }

      @Override
      public void onFileEvent(String event) throws RemoteException {
         // Both parcels go to parcelRecycle in finally, on return, exception or delegation alike.
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            // This descriptor must match the one the stub passes to enforceInterface.
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileInteractiveEventListener");
            data.writeString(event);
            // A true result, or a false one with no fallback, leads to readException, which
            // rethrows a remote exception if one was reported. A false result with a fallback
            // skips the reply and calls the fallback below.
            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.TRANSACTION_onFileEvent, data, reply, 0) || com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl().onFileEvent(event);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }

      @Override
      public void onStatusCode(int code) throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileInteractiveEventListener");
            // Written as the single int that case 2 of Stub.onTransact reads.
            data.writeInt(code);
            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.TRANSACTION_onStatusCode, data, reply, 0) || com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl().onStatusCode(code);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }

      @Override
      public void onTaskStarted() throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileInteractiveEventListener");
            // Only the token is sent; code 3 on the stub side reads nothing further.
            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.TRANSACTION_onTaskStarted, data, reply, 0) || com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl().onTaskStarted();
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }

      @Override
      public void onTaskFinished() throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileInteractiveEventListener");
            // Like onTaskStarted, this sends only the token, but under code 4.
            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.TRANSACTION_onTaskFinished, data, reply, 0) || com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            // Reached only when binderTransact returned false and a fallback is set.
            com.zaltatro.common.filemanager.FileInteractiveEventListener.Stub.getDefaultImpl().onTaskFinished();
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }
   }
   }
}
