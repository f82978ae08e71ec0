/*
 * Carries playback notifications over a Binder channel, such as play, pause, buffering, position,
 * size and errors, to a listener that may live in another process. Stub is the receiving side: it
 * decodes each transaction code, checks the interface token, reads the arguments in the order the
 * proxy wrote them and calls the matching abstract method. Proxy2 is the sending side: it packs
 * the arguments into a Parcel and sends a synchronous transaction. asInterface chooses between the
 * local object and a new proxy. Both sides must share DESCRIPTOR and the TRANSACTION_ numbering.
 */
package com.zaltatro.common.player.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call may cross a process boundary through
 * Proxy2, and the remote side can fail or die while the call is in flight.
 */
public interface PlayStateListener extends IInterface {
  /**
   * Local-side IPC implementation stub class.
   */
  abstract class Stub extends Binder implements PlayStateListener {
    /**
     * The interface token is written at the head of every proxy call and checked by
     * enforceInterface in onTransact; it is also the answer to INTERFACE_TRANSACTION. If it
     * changes on only one side, enforceInterface rejects every call coming from the other side.
     */
    private static final String DESCRIPTOR = "com.zaltatro.common.player.manager.IPlayStateListener";

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder
      // returns it, which is what lets asInterface skip the proxy inside one process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.zaltatro.common.player.manager.IPlayStateListener interface, generating a proxy if needed.
     */
    public static PlayStateListener asInterface(IBinder obj) {
      // A null binder gives a null listener, so callers must check the result before calling
      // methods on it.
      if ((obj == null)) {
        return null;
      }
      // queryLocalInterface returns the object attached in the Stub constructor only when the
      // binder lives in this process; for a remote binder it returns null.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Local case: the stub itself is returned, so calls become direct method calls with no
      // Parcel and no transaction.
      if (((iin != null) && (iin instanceof PlayStateListener))) {
        return ((PlayStateListener) iin);
      }
      // Remote case: a new Proxy2 wrapping the binder is created on each asInterface call, and
      // every call made through it becomes a transaction.
      return new Proxy2(obj);
    }

    /**
     * Stub is its own binder, so handing it to another process exposes onTransact as the entry
     * point for that process's calls.
     */
    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * For remote callers this runs on a binder thread rather than the main thread, so
     * implementations of the abstract methods must cope with that. Each case checks the token,
     * reads the arguments in exactly the order the matching Proxy2 method wrote them, invokes the
     * method and writes the no-exception header that the proxy's readException consumes. Returning
     * true marks the code as handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Answers the framework's descriptor query without calling any listener method.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        // No-argument events like this one only verify the token before calling the method;
        // nothing else is read from data.
        case TRANSACTION_onPlay: {
          data.enforceInterface(DESCRIPTOR);
          this.onPlay();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPause2: {
          data.enforceInterface(DESCRIPTOR);
          this.onPause2();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStop2: {
          data.enforceInterface(DESCRIPTOR);
          this.onStop2();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRelease: {
          data.enforceInterface(DESCRIPTOR);
          this.onRelease();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCompletion: {
          data.enforceInterface(DESCRIPTOR);
          this.onCompletion();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onResume2: {
          data.enforceInterface(DESCRIPTOR);
          this.onResume2();
          reply.writeNoException();
          return true;
        }
        // Two ints are read in write order, so the first readInt gets the proxy's first argument.
        // Swapping the reads would silently swap the values, because both are plain ints.
        case TRANSACTION_onBufferUpdate: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onBufferUpdate(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // Uses the same two-int layout as buffer updates; the read order must match the writes in
        // Proxy2.onSizeChanged.
        case TRANSACTION_onSizeChanged: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onSizeChanged(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // The three-argument onError reads two ints and then a string, which is null if the proxy
        // wrote null. It is separate from TRANSACTION_onErrorCode, which carries only two ints and
        // reaches the two-argument overload.
        case TRANSACTION_onError: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          String _arg2;
          _arg2 = data.readString();
          this.onError(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPrepared: {
          data.enforceInterface(DESCRIPTOR);
          this.onPrepared();
          reply.writeNoException();
          return true;
        }
        // Reads a single int, matching the single writeInt in Proxy2.onSeek.
        case TRANSACTION_onSeek: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          this.onSeek(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBuffering: {
          data.enforceInterface(DESCRIPTOR);
          this.onBuffering();
          reply.writeNoException();
          return true;
        }
        // Reads two ints in the order named by the interface, position then dur.
        case TRANSACTION_onPositionChanged: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onPositionChanged(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        // The two-argument onError overload has its own code, so the receiver can tell it apart
        // from the three-argument form even though both share a method name. Proxy2.onError(what,
        // extra) sends this code.
        case TRANSACTION_onErrorCode: {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onError(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBufferingEnd: {
          data.enforceInterface(DESCRIPTOR);
          this.onBufferingEnd();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_refreshAudioState: {
          data.enforceInterface(DESCRIPTOR);
          this.refreshAudioState();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onLocalPlayStarted: {
          data.enforceInterface(DESCRIPTOR);
          this.onLocalPlayStarted();
          reply.writeNoException();
          return true;
        }
        // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
        // returns false for anything else.
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy2 implements PlayStateListener {
      /**
       * Optional fallback listener used when a transaction returns a false status; it is read
       * through Stub.getDefaultImpl.
       */
      public static PlayStateListener defaultImpl;
      /**
       * Binder of the remote stub; asBinder hands it back so the proxy's target can be passed on
       * or wrapped again.
       */
      private IBinder remote;

      Proxy2(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      /**
       * Every proxy method below follows this pattern: obtain request and reply parcels, write the
       * descriptor header and then the arguments, and transact with the matching code. On a false
       * status with a default implementation set, the call goes to that implementation instead of
       * reading the reply; otherwise readException rethrows any exception the stub side reported.
       * Both parcels go to parcelRecycle in finally, so they are released on every path, including
       * the early return.
       */
      @Override
      public void onPlay() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          // The stub calls enforceInterface(DESCRIPTOR) before reading any argument, so this
          // header must be written first and must carry the same descriptor.
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Flags 0 makes this a two-way call, so the reply parcel receives what the stub writes
          // with writeNoException.
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onPlay, _data, _reply, 0);
          // A false status with a default implementation set replays the event on that object;
          // with none set, execution falls through to readException.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPlay();
            return;
          }
          // Rethrows an exception the stub wrote into the reply; on success it only consumes the
          // no-exception header.
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      /**
       * Follows the same no-argument pattern as onPlay, sent under TRANSACTION_onPause2.
       */
      @Override
      public void onPause2() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onPause2, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPause2();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      /**
       * Follows the same no-argument pattern as onPlay, sent under TRANSACTION_onStop2.
       */
      @Override
      public void onStop2() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onStop2, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onStop2();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      /**
       * Follows the same no-argument pattern as onPlay, sent under TRANSACTION_onRelease.
       */
      @Override
      public void onRelease() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onRelease, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onRelease();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      /**
       * Follows the same no-argument pattern as onPlay, sent under TRANSACTION_onCompletion.
       */
      @Override
      public void onCompletion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onCompletion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onCompletion();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      /**
       * Follows the same no-argument pattern as onPlay, sent under TRANSACTION_onResume2.
       */
      @Override
      public void onResume2() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onResume2, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onResume2();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onBufferUpdate(int first, int second) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Writes first and then second after the header; Stub reads them back in the same order
          // as _arg0 and _arg1.
          _data.writeInt(first);
          _data.writeInt(second);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onBufferUpdate, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // The fallback receives the caller's original arguments, because no reply is read on
            // this path.
            getDefaultImpl().onBufferUpdate(first, second);
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onSizeChanged(int first, int second) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Uses the same two-int order that the stub's TRANSACTION_onSizeChanged case reads.
          _data.writeInt(first);
          _data.writeInt(second);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onSizeChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSizeChanged(first, second);
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onError(int first, int second, String text) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Writes two ints and then the string; a null text travels as null and the stub passes
          // null on to its listener.
          _data.writeInt(first);
          _data.writeInt(second);
          _data.writeString(text);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onError, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onError(first, second, text);
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onPrepared() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onPrepared, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPrepared();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onSeek(int value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Writes a single int, the only value the stub reads for TRANSACTION_onSeek.
          _data.writeInt(value);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onSeek, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSeek(value);
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onBuffering() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onBuffering, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBuffering();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onPositionChanged(int first, int second) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Writes position then duration, matching the two reads in the stub's
          // TRANSACTION_onPositionChanged case.
          _data.writeInt(first);
          _data.writeInt(second);
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onPositionChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPositionChanged(first, second);
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onError(int what, int extra) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          _data.writeInt(what);
          _data.writeInt(extra);
          // The two-argument overload is sent under TRANSACTION_onErrorCode, not
          // TRANSACTION_onError, so the stub routes it back to this overload rather than the
          // three-argument one.
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onErrorCode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onError(what, extra);
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onBufferingEnd() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Follows the same no-argument pattern as onPlay, sent under TRANSACTION_onBufferingEnd.
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onBufferingEnd, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBufferingEnd();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void refreshAudioState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Follows the same no-argument pattern as onPlay, sent under
          // TRANSACTION_refreshAudioState.
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_refreshAudioState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().refreshAudioState();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

      @Override
      public void onLocalPlayStarted() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.writeParcelToken(_data, DESCRIPTOR);
          // Follows the same no-argument pattern as onPlay, sent under
          // TRANSACTION_onLocalPlayStarted.
          boolean _status = com.tencent.qmethod.pandoraex.monitor.OaidMonitor.binderTransact(remote, Stub.TRANSACTION_onLocalPlayStarted, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onLocalPlayStarted();
            return;
          }
          _reply.readException();
        } finally {
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_reply);
          com.tencent.qmethod.pandoraex.monitor.OaidMonitor.parcelRecycle(_data);
        }
      }

    }

    /**
     * Returns the proxy's fallback listener, which is null until Proxy2.defaultImpl is assigned.
     * Once it is assigned, every proxy method routes transactions with a false status to it.
     */
    public static PlayStateListener getDefaultImpl() {
      return Proxy2.defaultImpl;
    }

    /**
     * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION; for example, onSeek
     * is FIRST_CALL_TRANSACTION + 10. Stub and proxy must agree on every value, or a peer using
     * different numbers would invoke the wrong method and misread its arguments.
     */
    static final int TRANSACTION_onPlay = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_onPause2 = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_onStop2 = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_onRelease = IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_onCompletion = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_onResume2 = IBinder.FIRST_CALL_TRANSACTION + 5;

    static final int TRANSACTION_onBufferUpdate = IBinder.FIRST_CALL_TRANSACTION + 6;

    static final int TRANSACTION_onSizeChanged = IBinder.FIRST_CALL_TRANSACTION + 7;

    /**
     * Code for the three-argument onError; the two-argument overload uses TRANSACTION_onErrorCode
     * below.
     */
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 8;

    static final int TRANSACTION_onPrepared = IBinder.FIRST_CALL_TRANSACTION + 9;

    static final int TRANSACTION_onSeek = IBinder.FIRST_CALL_TRANSACTION + 10;

    static final int TRANSACTION_onBuffering = IBinder.FIRST_CALL_TRANSACTION + 11;

    static final int TRANSACTION_onPositionChanged = IBinder.FIRST_CALL_TRANSACTION + 12;

    /**
     * Gives the onError(what, extra) overload its own identity on the wire, apart from the
     * three-argument form.
     */
    static final int TRANSACTION_onErrorCode = IBinder.FIRST_CALL_TRANSACTION + 13;

    static final int TRANSACTION_onBufferingEnd = IBinder.FIRST_CALL_TRANSACTION + 14;

    static final int TRANSACTION_refreshAudioState = IBinder.FIRST_CALL_TRANSACTION + 15;

    static final int TRANSACTION_onLocalPlayStarted = IBinder.FIRST_CALL_TRANSACTION + 16;
  }

  /**
   * The declaration order here has no effect on the wire; each method is identified only by its
   * TRANSACTION_ constant.
   */
  void onPlay() throws RemoteException;
  void onPause2() throws RemoteException;
  void onStop2() throws RemoteException;
  void onRelease() throws RemoteException;
  void onCompletion() throws RemoteException;
  void onResume2() throws RemoteException;
  void onBufferUpdate(int first, int second) throws RemoteException;
  void onSizeChanged(int first, int second) throws RemoteException;
  /**
   * Three-argument error event, carried under TRANSACTION_onError; text may arrive as null.
   */
  void onError(int first, int second, String text) throws RemoteException;
  void onPrepared() throws RemoteException;
  void onSeek(int position) throws RemoteException;
  void onBuffering() throws RemoteException;
  void onPositionChanged(int position, int dur) throws RemoteException;
  /** Player error (what, extra), sent once when playback fails. */
  void onError(int what, int extra) throws RemoteException;
  void onBufferingEnd() throws RemoteException;
  /** The player asks the (kuqun) listener to read the audio state again when a song starts loading. */
  void refreshAudioState() throws RemoteException;
  /** The local player started playing while in kuqun mode. */
  void onLocalPlayStarted() throws RemoteException;
}
