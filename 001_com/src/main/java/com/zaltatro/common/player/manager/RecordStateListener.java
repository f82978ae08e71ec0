/*
 * Receives recording events over Binder: Stub checks the token of each transaction, decodes its
 * code and calls the matching abstract method. Progress and update events read two ints in order,
 * and the other events carry no arguments. A sender must write the descriptor first and then the
 * ints in the order they are read here.
 */
package com.zaltatro.common.player.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RecordStateListener extends IInterface {
  /**
   * Local-side IPC implementation stub class.
   */
  abstract class Stub extends Binder implements RecordStateListener {
    /**
     * Must equal the token the sender writes; enforceInterface rejects any other.
     */
    private static final String DESCRIPTOR = "com.zaltatro.common.player.manager.IRecordStateListener";

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Lets queryLocalInterface return this stub to callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Runs on a binder thread for remote calls; each case writes a no-exception header so that a
     * synchronous caller's readException succeeds.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        // Reads startTime then endTime, as named in the interface; swapped values from a sender
        // cannot be detected, because both are ints.
        case TRANSACTION_onRecordProgress: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onRecordProgress(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRecordStart: {
          data.enforceInterface(DESCRIPTOR);
          this.onRecordStart();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRecordPause: {
          data.enforceInterface(DESCRIPTOR);
          this.onRecordPause();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRecordStop: {
          data.enforceInterface(DESCRIPTOR);
          this.onRecordStop();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRecordFinish: {
          data.enforceInterface(DESCRIPTOR);
          this.onRecordFinish();
          reply.writeNoException();
          return true;
        }
        // Uses the same two-int order as progress, startInterval then endInterval.
        case TRANSACTION_onRecordUpdate: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onRecordUpdate(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Codes not matched above fall back to Binder.onTransact.
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Codes follow this numbering, not the declaration order below: onRecordProgress is
     * FIRST_CALL_TRANSACTION + 0 although onRecordStart is declared first, so a sender must use
     * these exact values.
     */
    static final int TRANSACTION_onRecordProgress = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_onRecordStart = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_onRecordPause = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_onRecordStop = IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_onRecordFinish = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_onRecordUpdate = IBinder.FIRST_CALL_TRANSACTION + 5;
  }

  void onRecordStart() throws RemoteException;
  void onRecordProgress(int startTime, int endTime) throws RemoteException;
  void onRecordPause() throws RemoteException;
  void onRecordUpdate(int startInterval, int endInterval) throws RemoteException;
  void onRecordStop() throws RemoteException;
  void onRecordFinish() throws RemoteException;
}
