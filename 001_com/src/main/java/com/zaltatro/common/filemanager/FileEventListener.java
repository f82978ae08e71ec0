/*
 * Defines a Binder callback contract for file and download events, along with both of its sides.
 * Stub is extended by the receiving process and decodes each incoming transaction into a call on
 * itself. Proxy2 is what asInterface gives a caller in another process; it encodes each call into
 * a Parcel and passes it to OaidMonitor.binderTransact together with the remote binder. Proxy2
 * writes each method's arguments in a fixed order, and Stub.onTransact reads them back in that
 * same order, so both must be edited together. Nullable objects travel behind an int marker: 1
 * means present, 0 means null.
 */
package com.zaltatro.common.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * Callback interface carried over Binder. The wire descriptor is
 * "com.zaltatro.common.filemanager.IFileEventListener", not this interface's own name. Renaming the
 * Java type does not change the string both sides must agree on.
 */
public interface FileEventListener extends IInterface {
    void onBatchResult(int code, String[] first, String[] second) throws RemoteException;

    void onFileStateChanged(String key, KGFile file, int state, int[] codes) throws RemoteException;

    void onDownloadProgress(String key, KGFile file, int state, int[] codes, int value, int extra, DownloadStatistics statistics) throws RemoteException;

    void onDownloadStateChanged(String key, KGFile file, int state, int[] codes, int value, DownloadStatistics statistics) throws RemoteException;

    /**
     * Unlike the other download callbacks, codes comes before state here. The Parcel layout in
     * both Proxy2 and Stub follows this same order.
     */
    void onDownloadFinished(String key, KGFile file, int[] codes, int state, boolean flag, DownloadStatistics statistics) throws RemoteException;

   public static abstract class Stub extends Binder implements com.zaltatro.common.filemanager.FileEventListener {
      /**
       * Stub.onTransact switches on the literal values 1 to 5, not on these constants. Changing a
       * number here without changing the matching case would route calls to the wrong method.
       */
      static final int TRANSACTION_onBatchResult = 4;
      static final int TRANSACTION_onDownloadFinished = 3;
      static final int TRANSACTION_onDownloadProgress = 1;
      static final int TRANSACTION_onDownloadStateChanged = 2;
      static final int TRANSACTION_onFileStateChanged = 5;

      public Stub() {
         // Registers this object under the descriptor, so that queryLocalInterface called on it in
         // the same process returns the object itself.
         this.attachInterface(this, "com.zaltatro.common.filemanager.IFileEventListener");
      }

      public static com.zaltatro.common.filemanager.FileEventListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            // A same-process binder answers with its registered object, which is returned directly
            // with no marshalling. A binder from another process answers null and is wrapped in a
            // new Proxy2. A null binder yields null rather than a proxy.
            IInterface iin = binder.queryLocalInterface("com.zaltatro.common.filemanager.IFileEventListener");
            return (com.zaltatro.common.filemanager.FileEventListener)(iin != null && iin instanceof com.zaltatro.common.filemanager.FileEventListener ? (com.zaltatro.common.filemanager.FileEventListener)iin : new Proxy2(binder));
         }
      }

      /**
       * Returns Proxy2.sDefaultImpl, the fallback every proxy method calls when binderTransact
       * reports false. While it is null, the proxies read the reply instead.
       */
      public static com.zaltatro.common.filemanager.FileEventListener getDefaultImpl() {
         return Proxy2.sDefaultImpl;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
           // INTERFACE_TRANSACTION is the framework's descriptor query. Answering it with the
           // descriptor string lets a caller learn which interface this binder implements. Every
           // other code goes through the switch.
           if (code != INTERFACE_TRANSACTION) {
               // Cases 1 and 2 never assign null to file themselves. When their presence marker is
               // 0, they rely on this initial null.
               KGFile file = null;
               switch(code) {
                   case 1:
                       // Checks the parcel's interface token against this descriptor before any
                       // argument is read, and rejects a parcel built for another interface.
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileEventListener");
                       String progressKey = data.readString();
                       // Presence marker for file. Nonzero means a KGFile follows and is rebuilt
                       // by its CREATOR. Zero means the sender passed null and nothing follows, so
                       // the next read is state.
                       if (data.readInt() != 0) {
                           file = KGFile.CREATOR.createFromParcel(data);
                       }

                       int progressState = data.readInt();
                       // createIntArray returns null when the sender wrote a null array. Otherwise
                       // it returns a new array of the sent length.
                       int[] progressCodes = data.createIntArray();
                       int progressValue = data.readInt();
                       // Only the progress transaction carries extra. It sits between value and
                       // the statistics marker, matching the proxy's write order.
                       int progressExtra = data.readInt();
                       DownloadStatistics progressStatistics;
                       if (data.readInt() != 0) {
                           progressStatistics = DownloadStatistics.CREATOR.createFromParcel(data);
                       } else {
                           progressStatistics = null;
                       }

                       this.onDownloadProgress(progressKey, file, progressState, progressCodes, progressValue, progressExtra, progressStatistics);
                       // Writes an empty exception header, so the proxy's reply.readException
                       // finds no error and returns normally.
                       reply.writeNoException();
                       return true;
                   case 2:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileEventListener");
                       String changedKey = data.readString();
                       if (data.readInt() != 0) {
                           file = KGFile.CREATOR.createFromParcel(data);
                       }

                       int changedState = data.readInt();
                       int[] changedCodes = data.createIntArray();
                       int changedValue = data.readInt();
                       DownloadStatistics changedStatistics;
                       if (data.readInt() != 0) {
                           changedStatistics = DownloadStatistics.CREATOR.createFromParcel(data);
                       } else {
                           changedStatistics = null;
                       }

                       // Unlike case 1, there is no extra argument; the statistics marker follows
                       // value directly.
                       this.onDownloadStateChanged(changedKey, file, changedState, changedCodes, changedValue, changedStatistics);
                       reply.writeNoException();
                       return true;
                   case 3:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileEventListener");
                       String finishedKey = data.readString();
                       if (data.readInt() != 0) {
                           file = KGFile.CREATOR.createFromParcel(data);
                       } else {
                           file = null;
                       }

                       // Here the read order is codes, then state, then flag, whereas cases 1 and
                       // 2 read state before codes. For example, with codes {7, 9} the parcel
                       // holds 2, 7, 9 and then state, so reading state first would yield the
                       // length 2.
                       int[] finishedCodes = data.createIntArray();
                       int finishedState = data.readInt();
                       boolean finishedFlag;
                       // The boolean travels as an int. Any nonzero value reads back as true, so
                       // the 1 the proxy writes for true becomes true.
                       if (data.readInt() != 0) {
                           finishedFlag = true;
                       } else {
                           finishedFlag = false;
                       }

                       DownloadStatistics finishedStatistics;
                       if (data.readInt() != 0) {
                           finishedStatistics = DownloadStatistics.CREATOR.createFromParcel(data);
                       } else {
                           finishedStatistics = null;
                       }

                       this.onDownloadFinished(finishedKey, file, finishedCodes, finishedState, finishedFlag, finishedStatistics);
                       reply.writeNoException();
                       return true;
                   case 4:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileEventListener");
                       int batchCode = data.readInt();
                       // Batch results carry no Parcelable, only a code and two string arrays.
                       // Either array may arrive as null.
                       String[] batchFirst = data.createStringArray();
                       String[] batchSecond = data.createStringArray();
                       this.onBatchResult(batchCode, batchFirst, batchSecond);
                       reply.writeNoException();
                       return true;
                   case 5:
                       data.enforceInterface("com.zaltatro.common.filemanager.IFileEventListener");
                       String fileKey = data.readString();
                       if (data.readInt() != 0) {
                           file = KGFile.CREATOR.createFromParcel(data);
                       } else {
                           file = null;
                       }

                       int fileState = data.readInt();
                       int[] fileCodes = data.createIntArray();
                       this.onFileStateChanged(fileKey, file, fileState, fileCodes);
                       reply.writeNoException();
                       return true;
                   default:
                       // Unknown codes fall through to Binder.onTransact, which returns false for
                       // codes it does not handle.
                       return super.onTransact(code, data, reply, flags);
               }
           } else {
               reply.writeString("com.zaltatro.common.filemanager.IFileEventListener");
               return true;
           }
       }

   /**
    * Client side over a remote IBinder. Each method packs its arguments into data, sends them with
    * the matching transaction code, and reads any remote exception from reply.
    */
   private static class Proxy2 implements FileEventListener {
      /**
       * This field is static, so every Proxy2 instance shares it; Stub.getDefaultImpl reads it as
       * the fallback target.
       */
      public static FileEventListener sDefaultImpl;
      private IBinder mRemote;

      Proxy2(IBinder remote) {
         this.mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
         // Returns the wrapped remote binder rather than this proxy, so callers can pass the
         // binder on or compare it with others.
         return this.mRemote;
      }

       @Override
       public void onDownloadProgress(String key, KGFile file, int state, int[] codes, int value, int extra, DownloadStatistics statistics) throws RemoteException {
           // Both parcels are handed to parcelRecycle in the finally block on every path: a normal
           // return, a thrown exception, or delegation to the default implementation.
           Parcel data = Parcel.obtain();
           Parcel reply = Parcel.obtain();

           try {
               // The descriptor written here must equal the one Stub.onTransact checks with
               // enforceInterface, or the receiving side rejects the call.
               OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileEventListener");
               data.writeString(key);
               // The marker is written before the object, so for a null file only the 0 goes out
               // and the stub reads state next. The 0 passed to writeToParcel means no special
               // write flags.
               if (file != null) {
                   data.writeInt(1);
                   file.writeToParcel(data, 0);
               } else {
                   data.writeInt(0);
               }

               data.writeInt(state);
               data.writeIntArray(codes);
               data.writeInt(value);
               data.writeInt(extra);
               if (statistics != null) {
                   data.writeInt(1);
                   statistics.writeToParcel(data, 0);
               } else {
                   data.writeInt(0);
               }

               // If binderTransact returns true, or returns false while no default implementation
               // is set, readException rethrows any exception the remote side reported and the
               // call ends. Only a false result with a default set runs the line below, with the
               // same arguments.
               if (OaidMonitor.binderTransact(this.mRemote, FileEventListener.Stub.TRANSACTION_onDownloadProgress, data, reply, 0) || com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl() == null) {
                   reply.readException();
                   return;
               }
               com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl().onDownloadProgress(key, file, state, codes, value, extra, statistics);
           } finally {
               OaidMonitor.parcelRecycle(reply);
               OaidMonitor.parcelRecycle(data);
           }
       }

      @Override
      public void onDownloadStateChanged(String key, KGFile file, int state, int[] codes, int value, DownloadStatistics statistics) throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileEventListener");
            data.writeString(key);
            if (file != null) {
               data.writeInt(1);
               file.writeToParcel(data, 0);
            } else {
               data.writeInt(0);
            }

            data.writeInt(state);
            data.writeIntArray(codes);
            data.writeInt(value);
            // There is no extra field here; the statistics marker follows value, which is what
            // case 2 of Stub.onTransact expects.
            if (statistics != null) {
               data.writeInt(1);
               statistics.writeToParcel(data, 0);
            } else {
               data.writeInt(0);
            }

            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileEventListener.Stub.TRANSACTION_onDownloadStateChanged, data, reply, 0) || com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl().onDownloadStateChanged(key, file, state, codes, value, statistics);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }

      @Override
      public void onDownloadFinished(String key, KGFile file, int[] codes, int state, boolean flag, DownloadStatistics statistics) throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileEventListener");
            data.writeString(key);
            if (file != null) {
               data.writeInt(1);
               file.writeToParcel(data, 0);
            } else {
               data.writeInt(0);
            }

            // For this call only, codes is written before state, matching case 3 of
            // Stub.onTransact.
            data.writeIntArray(codes);
            data.writeInt(state);
            // Encoded as 1 or 0 because the stub decodes it with readInt() != 0.
            data.writeInt(flag ? 1 : 0);
            if (statistics != null) {
               data.writeInt(1);
               statistics.writeToParcel(data, 0);
            } else {
               data.writeInt(0);
            }

            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileEventListener.Stub.TRANSACTION_onDownloadFinished, data, reply, 0) || com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl().onDownloadFinished(key, file, codes, state, flag, statistics);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }

      @Override
      public void onBatchResult(int code, String[] first, String[] second) throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileEventListener");
            data.writeInt(code);
            // writeStringArray accepts null, and createStringArray on the stub side turns it back
            // into null.
            data.writeStringArray(first);
            data.writeStringArray(second);
            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileEventListener.Stub.TRANSACTION_onBatchResult, data, reply, 0) || com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl().onBatchResult(code, first, second);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }

      @Override
      public void onFileStateChanged(String key, KGFile file, int state, int[] codes) throws RemoteException {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            OaidMonitor.writeParcelToken(data, "com.zaltatro.common.filemanager.IFileEventListener");
            data.writeString(key);
            if (file != null) {
               data.writeInt(1);
               file.writeToParcel(data, 0);
            } else {
               data.writeInt(0);
            }

            data.writeInt(state);
            // state precedes codes here, which is the order case 5 reads them in.
            data.writeIntArray(codes);
            if (OaidMonitor.binderTransact(this.mRemote, com.zaltatro.common.filemanager.FileEventListener.Stub.TRANSACTION_onFileStateChanged, data, reply, 0) || com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl() == null) {
               reply.readException();
               return;
            }

            // Reached only when binderTransact returned false and a default implementation is set.
            com.zaltatro.common.filemanager.FileEventListener.Stub.getDefaultImpl().onFileStateChanged(key, file, state, codes);
         } finally {
            OaidMonitor.parcelRecycle(reply);
            OaidMonitor.parcelRecycle(data);
         }

      }
   }
   }
}
