/*
 * Declares a binder contract for a remote service and the server-side Stub that turns incoming
 * transactions back into calls on it. Each client parcel carries a numeric code. onTransact maps
 * that code, through one switch, to exactly one interface method. The matching case checks the
 * interface token, reads the arguments in the order they were written, calls the abstract method,
 * then writes an exception-free header and any result into the reply. A concrete service extends
 * Stub and implements the methods, and listener arguments arrive as binders wrapped into listener
 * interfaces. Codes 1 to 123 are dispatched here, the interface query code is answered with the
 * descriptor, and every other code goes to Binder.
 */
package com.zaltatro.ktv.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.ktv.framework.common.entity.ByteData;
import com.zaltatro.ktv.framework.common.entity.KtvFileMediaProbeEntity;
import com.zaltatro.ktv.framework.common.entity.RecordParam;

/**
 * Every method declares RemoteException because a call may cross a process boundary through
 * Stub.onTransact. Extending IInterface ties each implementation to a binder through asBinder. The
 * transaction code noted on each method is the only thing that selects it on the wire, so a caller
 * must send that code with arguments written in the listed order.
 */
public interface IKtvService extends IInterface {
    /**
     * Dispatched as code 57: the call reads one int and writes back a float after the no-exception
     * header.
     */
    float getGain(int i) throws RemoteException;

    /**
     * Dispatched as code 15: the call reads one int and writes back an int.
     */
    int getIndex(int i) throws RemoteException;

    /**
     * Dispatched as code 14: the call reads one int and writes back a long.
     */
    long getLongValue(int i) throws RemoteException;

    /**
     * Dispatched as code 13: the call reads one int and writes back a long.
     */
    long getPosition(int i) throws RemoteException;

    /**
     * Dispatched as code 59: the call reads one int and writes back a double, the only
     * double-valued getter here.
     */
    double getRate(int i) throws RemoteException;

    /**
     * Dispatched as code 75: the call reads one int and writes back an int.
     */
    int getState(int i) throws RemoteException;

    /**
     * Dispatched as code 56: the call reads one int and writes back a float.
     */
    float getTreble(int i) throws RemoteException;

    /**
     * Dispatched as code 77: the boolean result goes on the wire as int 1 for true and 0 for
     * false.
     */
    boolean isEnabled(int i) throws RemoteException;

    /**
     * Dispatched as code 113, with the boolean result encoded as 1 or 0.
     */
    boolean isPlaying(int i) throws RemoteException;

    /**
     * Dispatched as code 16: a true result is written as int 1, a false one as 0.
     */
    boolean isReady(int i) throws RemoteException;

    /**
     * Dispatched as code 17: the call reads one int and writes back an int.
     */
    int queryMode(int i) throws RemoteException;

    /**
     * Dispatched as code 18: the call reads one int and writes back an int.
     */
    int queryLevel(int i) throws RemoteException;

    /**
     * Dispatched as code 19: the call reads one int and writes back an int.
     */
    int queryCount(int i) throws RemoteException;

    /**
     * Dispatched as code 20: the call reads one int and writes back an int.
     */
    int queryStatus(int i) throws RemoteException;

    /**
     * Dispatched as code 100: the call reads one string, and the result is written behind a
     * presence flag, 0 when null.
     */
    KtvFileMediaProbeEntity loadFileInfo(String str) throws RemoteException;

    /**
     * Dispatched as code 99: like code 100, a null result becomes a single int 0 and anything else
     * becomes 1 followed by the entity.
     */
    KtvFileMediaProbeEntity probeFile(String str) throws RemoteException;

    /**
     * Dispatched as code 68: the call reads an int, then a strong binder wrapped by
     * OnPlayerEventListener.Stub.asInterface.
     */
    void setCallbackB(int pageIndex, OnPlayerEventListener onPlayerEventListener) throws RemoteException;

    /**
     * Dispatched as code 12: the call reads an int, then a binder wrapped by
     * OnPlayerStateListener.Stub.asInterface.
     */
    void setCallbackC(int pageIndex, OnPlayerStateListener onPlayerStateListener) throws RemoteException;

    /**
     * Dispatched as code 11: the call reads an int, then a binder wrapped by
     * OnRecordEventListener.Stub.asInterface.
     */
    void setCallbackD(int pageIndex, OnRecordEventListener onRecordEventListener) throws RemoteException;

    /**
     * Dispatched as code 9: the call reads an int, then a binder wrapped by
     * OnRecordStateListener.Stub.asInterface.
     */
    void setCallbackE(int pageIndex, OnRecordStateListener onRecordStateListener) throws RemoteException;

    /**
     * Dispatched as code 8: the call reads an int, then a binder wrapped by
     * OnPlayerBufferListener.Stub.asInterface.
     */
    void setCallbackG(int pageIndex, OnPlayerBufferListener onPlayerBufferListener) throws RemoteException;

    /**
     * Dispatched as code 85, the only listener setter whose parcel carries just the binder, with
     * no leading int.
     */
    void setCallbackL(OnPlayerOwnerChangedListener callback) throws RemoteException;

    /**
     * Dispatched as code 116. It is the only method whose argument is also written back into the
     * reply after the call, so changes the implementation makes to the ByteData reach the caller.
     */
    void setData(ByteData byteData) throws RemoteException;

    /**
     * Dispatched as code 1: the call reads an int, then a binder wrapped by
     * OnPlayerCompletionListener.Stub.asInterface.
     */
    void setListenerH(int pageIndex, OnPlayerCompletionListener onPlayerCompletionListener) throws RemoteException;

    /**
     * Dispatched as code 3: the call reads an int, then a binder wrapped by
     * OnPlayerErrorListener.Stub.asInterface.
     */
    void setListenerI(int pageIndex, OnPlayerErrorListener onPlayerErrorListener) throws RemoteException;

    /**
     * Dispatched as code 5: the call reads an int, then a binder wrapped by
     * OnPlayerInfo2Listener.Stub.asInterface.
     */
    void setListenerJ(int pageIndex, OnPlayerInfo2Listener onPlayerInfo2Listener) throws RemoteException;

    /**
     * Dispatched as code 4: the call reads an int, then a binder wrapped by
     * OnPlayerInfoListener.Stub.asInterface.
     */
    void setListenerK(int pageIndex, OnPlayerInfoListener onPlayerInfoListener) throws RemoteException;

    /**
     * Dispatched as code 6: the call reads an int, then a binder wrapped by
     * OnPlayerPreparedListener.Stub.asInterface.
     */
    void setListenerM(int pageIndex, OnPlayerPreparedListener onPlayerPreparedListener) throws RemoteException;

    /**
     * Dispatched as code 2. Its listener is wrapped by
     * PlayerSeekCompletionListenerStub.asInterface rather than a nested Stub.
     */
    void setListenerN(int pageIndex, PlayerSeekCompletionListener playerSeekCompletionListener) throws RemoteException;

    /**
     * Dispatched as code 7. The binder is wrapped by PlayerStartRecordListenerStub.asInterface.
     */
    void setListenerO(int pageIndex, PlayerStartRecordListener playerStartRecordListener) throws RemoteException;

    /**
     * Dispatched as code 10. The binder is wrapped by PlayerStopListenerStub.asInterface.
     */
    void setListenerP(int pageIndex, PlayerStopListener playerStopListener) throws RemoteException;

    /**
     * Dispatched as code 36: an int, then a presence flag, and the RecordParam is read only when
     * that flag is nonzero, otherwise null is passed.
     */
    void setRecordParam(int pageIndex, RecordParam recordParam) throws RemoteException;

    /**
     * Dispatched as code 22 and takes no arguments, so the parcel holds only the interface token.
     */
    void start() throws RemoteException;

    /**
     * Dispatched as code 21: the call reads one int and writes no result.
     */
    void skip(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 23: the call reads one int and writes no result.
     */
    void cancel(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 25: the call reads two ints.
     */
    void setSecondaryInt(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 26: the call reads five ints in declaration order.
     */
    void setIntQuint(int pageIndex, int i, int i2, int i3, int i4) throws RemoteException;

    /**
     * Dispatched as code 101: an int, then an int that becomes true for any nonzero value.
     */
    void setIndexFlag(int pageIndex, boolean z) throws RemoteException;

    /**
     * Dispatched as code 70: the call reads one int.
     */
    void stopPlayback(int i) throws RemoteException;

    /**
     * Dispatched as code 27: the call reads an int, then a string.
     */
    void setName(int pageIndex, String str) throws RemoteException;

    /**
     * Dispatched as code 28: an int, a string, then a flagged RecordParam that arrives as null
     * when the flag is 0.
     */
    void setNameRecord(int pageIndex, String str, RecordParam recordParam) throws RemoteException;

    /**
     * Dispatched as code 29: the call reads an int, a string and a long.
     */
    void setNameLong(int pageIndex, String str, long j) throws RemoteException;

    /**
     * Dispatched as code 30: an int, a string, a long, then a flagged RecordParam.
     */
    void setNameLongRecord(int pageIndex, String str, long j, RecordParam recordParam) throws RemoteException;

    /**
     * Dispatched as code 31: the call reads an int, then a string.
     */
    void setSecondaryName(int pageIndex, String str) throws RemoteException;

    /**
     * Dispatched as code 32: the call reads an int, then a float.
     */
    void setFloatParam(int pageIndex, float f) throws RemoteException;

    /**
     * Dispatched as code 33: the call reads two ints.
     */
    void setIndexInt(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 34: the call reads two ints.
     */
    void setPairInt(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 35: the call reads one int.
     */
    void unmute(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 37: the call reads an int, a string and an int.
     */
    void setNameInt(int pageIndex, String str, int i) throws RemoteException;

    /**
     * Dispatched as code 38: the call reads an int, two strings, then an int.
     */
    void setNameStrInt(int pageIndex, String str, String str2, int i) throws RemoteException;

    /**
     * Dispatched as code 39: an int, two strings, an int, then two longs.
     */
    void setNameStrIntLongs(int pageIndex, String str, String str2, int i, long j, long j2) throws RemoteException;

    /**
     * Dispatched as code 81: an int, two strings, two longs, then a binder wrapped by
     * OnMergeSegmentListener.Stub.asInterface.
     */
    void setNameStrLongsF(int pageIndex, String str, String str2, long j, long j2, OnMergeSegmentListener onMergeSegmentListener) throws RemoteException;

    /**
     * Dispatched as code 82, which has the same layout as code 81 with a third string before the
     * longs.
     */
    void setNameStrsLongsF(int pageIndex, String str, String str2, String str3, long j, long j2, OnMergeSegmentListener onMergeSegmentListener) throws RemoteException;

    /**
     * Dispatched as code 40, which has the same wire layout as code 39.
     */
    void setSecondaryNameStrs(int pageIndex, String str, String str2, int i, long j, long j2) throws RemoteException;

    /**
     * Dispatched as code 41: an int, then a flagged RecordParam.
     */
    void setSecondaryRecord(int pageIndex, RecordParam recordParam) throws RemoteException;

    /**
     * Dispatched as code 42: the call reads an int, then a long.
     */
    void setLongParam(int pageIndex, long j) throws RemoteException;

    /**
     * Dispatched as code 43: a single int where any nonzero value, for example 2, arrives as true.
     */
    void setEnabled(boolean z) throws RemoteException;

    /**
     * Dispatched as code 76: the call reads an int, then a boolean encoded as an int.
     */
    void setFlag(int pageIndex, boolean z) throws RemoteException;

    /**
     * Dispatched as code 44: an int, a long, then a boolean int, read in that order.
     */
    void setLongFlagged(int pageIndex, long j, boolean z) throws RemoteException;

    /**
     * Dispatched as code 45: the call reads one int.
     */
    void resumeAll(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 46: the call reads one int.
     */
    void clearBuffer(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 47: the call reads an int, then a long.
     */
    void setSecondaryLong(int pageIndex, long j) throws RemoteException;

    /**
     * Dispatched as code 48: the call reads one int.
     */
    void setTempo(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 49: the call reads one int.
     */
    void setPitch(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 50: the call reads one int.
     */
    void setReverb(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 51: the call reads one int.
     */
    void setEcho(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 52: the call reads an int, then a long.
     */
    void setIndexLong(int pageIndex, long j) throws RemoteException;

    /**
     * Dispatched as code 53: the call reads one int and writes back an int.
     */
    int getEcho(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 54: the call reads one int.
     */
    void setEqualizer(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 55: the call reads one int.
     */
    void setBass(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 58: the call reads an int, then two floats in order.
     */
    void setFloatPair(int pageIndex, float f, float f2) throws RemoteException;

    /**
     * Dispatched as code 60: the call reads an int, then a double.
     */
    void setDoubleParam(int pageIndex, double d) throws RemoteException;

    /**
     * Dispatched as code 61: the call reads two ints.
     */
    void setModeInt(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 62: the call reads two ints and writes back an int.
     */
    int computeLevel(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 63: five ints are read in parameter order, and an int is written back.
     */
    int computeIntQuint(int level, int priority, int v2, int v3, int v4) throws RemoteException;

    /**
     * Dispatched as code 64: the call reads two ints and writes back an int.
     */
    int computeCount(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 65: the call reads one int and writes back an int.
     */
    int getChannel(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 66: the call reads one int and writes back an int.
     */
    int getSampleRate(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 67: the call reads two ints and writes back an int.
     */
    int computeStatus(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 69: the call reads one int.
     */
    void setChannel(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 24: the call reads two ints.
     */
    void setIntParam(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 71: the call reads no arguments and writes back an int.
     */
    int getCount() throws RemoteException;

    /**
     * Dispatched as code 72: the call reads one int and writes back an int.
     */
    int getStatus(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 73: the call reads two ints.
     */
    void seekTo(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 74: the call reads two ints.
     */
    void setRange(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 78: the call reads two ints.
     */
    void setMuteRange(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 79, which reads three ints: the leading int plus the two declared ones.
     */
    void setIntTriple(int pageIndex, int i, int i2) throws RemoteException;

    /**
     * Dispatched as code 80: the call reads two ints.
     */
    void setLoop(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 103: the call reads an int, a string, then two ints.
     */
    void setNameIntPair(int pageIndex, String str, int i, int i2) throws RemoteException;

    /**
     * Dispatched as code 108: the call reads an int, a string, then two longs.
     */
    void setNameLongPair(int pageIndex, String str, long j, long j2) throws RemoteException;

    /**
     * Dispatched as code 83: an int, a string, three longs, then a boolean int.
     */
    void setNameLongs(int pageIndex, String str, long j, long j2, long j3, boolean z) throws RemoteException;

    /**
     * Dispatched as code 84: the call reads one int.
     */
    void unbind(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 86 and takes no arguments.
     */
    void clear() throws RemoteException;

    /**
     * Dispatched as code 87: the call reads no arguments and writes back an int.
     */
    int getVersion() throws RemoteException;

    /**
     * Dispatched as code 88: the array is rebuilt with Parcel.createIntArray, which yields null
     * when the sender wrote a null array.
     */
    void setIntArrayOnly(int[] iArr) throws RemoteException;

    /**
     * Dispatched as code 89: the call reads no arguments and writes back an int.
     */
    int getMode() throws RemoteException;

    /**
     * Dispatched as code 90: the call reads no arguments and writes back an int.
     */
    int getSize() throws RemoteException;

    /**
     * Dispatched as code 91: a single boolean int.
     */
    void setSecondaryEnabled(boolean z) throws RemoteException;

    /**
     * Dispatched as code 92: an int, then a boolean int.
     */
    void setSecondaryFlag(int pageIndex, boolean z) throws RemoteException;

    /**
     * Dispatched as code 93: the call reads no arguments and writes back a float.
     */
    float getVolume() throws RemoteException;

    /**
     * Dispatched as code 94: an int, then an array rebuilt with createIntArray.
     */
    void setIntArray(int pageIndex, int[] iArr) throws RemoteException;

    /**
     * Dispatched as code 95: three ints, then a boolean int.
     */
    void setIntFlagged(int pageIndex, int i, int i2, boolean z) throws RemoteException;

    /**
     * Dispatched as code 96 and takes no arguments.
     */
    void flush() throws RemoteException;

    /**
     * Dispatched as code 97: the call reads no arguments and writes back 1 or 0.
     */
    boolean isActive() throws RemoteException;

    /**
     * Dispatched as code 98: a string first, then a boolean int, with no leading int.
     */
    void setNamedFlag(String str, boolean z) throws RemoteException;

    /**
     * Dispatched as code 106: the call reads an int, then a string.
     */
    void setIndexName(int pageIndex, String str) throws RemoteException;

    /**
     * Dispatched as code 102: the call reads no arguments and writes back an int.
     */
    int getPending() throws RemoteException;

    /**
     * Dispatched as code 104: the call reads one int.
     */
    void pause(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 105: the call reads one int and writes back a long.
     */
    long getTime(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 107: the call reads one int.
     */
    void resume(int pageIndex) throws RemoteException;

    /**
     * Dispatched as code 109: the call reads an int, then a string.
     */
    void setPairName(int pageIndex, String str) throws RemoteException;

    /**
     * Dispatched as code 110: the call reads two ints.
     */
    void setBuffer(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 111: the call reads two ints.
     */
    void setTempoPair(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 112: an int, then a boolean int.
     */
    void setPairFlag(int pageIndex, boolean z) throws RemoteException;

    /**
     * Dispatched as code 114 and takes no arguments.
     */
    void mute() throws RemoteException;

    /**
     * Dispatched as code 115 and takes no arguments.
     */
    void pauseAll() throws RemoteException;

    /**
     * Dispatched as code 117: the call reads two ints.
     */
    void setPitchPair(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 118: the call reads no arguments and writes back an int.
     */
    int getBuffer() throws RemoteException;

    /**
     * Dispatched as code 119: the call reads two ints.
     */
    void setReverbPair(int pageIndex, int i) throws RemoteException;

    /**
     * Dispatched as code 120: an int, then a boolean int.
     */
    void setModeFlag(int pageIndex, boolean z) throws RemoteException;

    /**
     * Dispatched as code 121: an int, then two boolean ints read left to right.
     */
    void setFlags(int pageIndex, boolean z, boolean z2) throws RemoteException;

    /**
     * Dispatched as code 122: the call reads one string.
     */
    void setTag(String str) throws RemoteException;

    /**
     * Dispatched as code 123: the call reads one int.
     */
    void stop(int pageIndex) throws RemoteException;

    /**
     * Server-side base class. It is itself the Binder, so a service only subclasses it and
     * implements the interface methods, and the incoming parcels are decoded here.
     */
    public static abstract class Stub extends Binder implements IKtvService {
        /**
         * The stub and its binder are the same object, so asBinder hands out the stub itself.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering this object under the descriptor lets Binder.queryLocalInterface with
            // the same string return this instance in the same process instead of a proxy.
            attachInterface(this, "com.zaltatro.ktv.framework.service.IKtvService");
        }

        /**
         * Runs for each incoming call. Returning true marks the code as handled, and the reply
         * parcel goes back to the caller. If an implementation throws, the method leaves before
         * writeNoException, so no result is written by this code.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is the interface transaction, answered with the descriptor
            if (code != 1598968902) {
                // These locals are declared once above the switch and are reused by cases 116, 28,
                // 98 and 118; each of those cases assigns them before reading them.
                ByteData _result;
                RecordParam _arg1;
                boolean _arg12;
                int _result3;
                // Each case follows the same order: check the token, read the arguments, call,
                // write the no-exception header, then write any result. The proxy reads the header
                // before the value, so swapping those two writes would break decoding.
                switch (code) {
                    case 1:
                        // enforceInterface reads the token the caller wrote first and throws
                        // SecurityException when it does not name this descriptor, so a parcel
                        // built for another interface never reaches setListenerH.
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Java evaluates call arguments left to right, so the int is read before
                        // the binder, matching the order the caller wrote them.
                        setListenerH(data.readInt(), OnPlayerCompletionListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setListenerN(data.readInt(), PlayerSeekCompletionListener.PlayerSeekCompletionListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setListenerI(data.readInt(), OnPlayerErrorListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setListenerK(data.readInt(), OnPlayerInfoListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setListenerJ(data.readInt(), OnPlayerInfo2Listener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setListenerM(data.readInt(), OnPlayerPreparedListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setListenerO(data.readInt(), PlayerStartRecordListener.PlayerStartRecordListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setCallbackG(data.readInt(), OnPlayerBufferListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setCallbackE(data.readInt(), OnRecordStateListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 10:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setListenerP(data.readInt(), PlayerStopListener.PlayerStopListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 11:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setCallbackD(data.readInt(), OnRecordEventListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 12:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setCallbackC(data.readInt(), OnPlayerStateListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 13:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The result is held in a local so that writeNoException goes into the
                        // reply before the long value.
                        long _result4 = getPosition(data.readInt());
                        reply.writeNoException();
                        reply.writeLong(_result4);
                        return true;
                    case 14:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        long _result5 = getLongValue(data.readInt());
                        reply.writeNoException();
                        reply.writeLong(_result5);
                        return true;
                    case 15:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result6 = getIndex(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result6);
                        return true;
                    case 16:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        boolean _result7 = isReady(data.readInt());
                        reply.writeNoException();
                        // A boolean result becomes an int: true is written as 1, false as 0.
                        reply.writeInt(_result7 ? 1 : 0);
                        return true;
                    case 17:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result8 = queryMode(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result8);
                        return true;
                    case 18:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result9 = queryLevel(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result9);
                        return true;
                    case 19:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result10 = queryCount(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result10);
                        return true;
                    case 20:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result11 = queryStatus(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result11);
                        return true;
                    case 21:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        skip(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 22:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        start();
                        reply.writeNoException();
                        return true;
                    case 23:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        cancel(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 24:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setIntParam(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 25:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setSecondaryInt(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 26:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The five reads happen left to right, so the first int on the wire is the
                        // first parameter and the fifth is the last.
                        setIntQuint(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 27:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setName(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 28:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _arg05 = data.readInt();
                        String _arg0 = data.readString();
                        // A RecordParam is preceded by a presence flag. With flag 0 nothing more
                        // is read and null is passed; with any nonzero flag, CREATOR consumes the
                        // object's fields from the same parcel.
                        if (data.readInt() != 0) {
                            _arg1 = RecordParam.CREATOR.createFromParcel(data);
                        } else {
                            _arg1 = null;
                        }
                        setNameRecord(_arg05, _arg0, _arg1);
                        reply.writeNoException();
                        return true;
                    case 29:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameLong(data.readInt(), data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 30:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _arg06 = data.readInt();
                        String _arg02 = data.readString();
                        long _arg13 = data.readLong();
                        // The long must be read before the flag, because the flag and the
                        // RecordParam come last on the wire.
                        RecordParam _arg2 = data.readInt() != 0 ? RecordParam.CREATOR.createFromParcel(data) : null;
                        setNameLongRecord(_arg06, _arg02, _arg13, _arg2);
                        reply.writeNoException();
                        return true;
                    case 31:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setSecondaryName(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 32:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setFloatParam(data.readInt(), data.readFloat());
                        reply.writeNoException();
                        return true;
                    case 33:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setIndexInt(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 34:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setPairInt(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 35:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        unmute(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 36:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The ternary evaluates after the first readInt, so the order on the wire
                        // is the int, the flag, then the optional RecordParam.
                        setRecordParam(data.readInt(), data.readInt() != 0 ? RecordParam.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 37:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameInt(data.readInt(), data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 38:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameStrInt(data.readInt(), data.readString(), data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 39:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameStrIntLongs(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 40:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setSecondaryNameStrs(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 41:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setSecondaryRecord(data.readInt(), data.readInt() != 0 ? RecordParam.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 42:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setLongParam(data.readInt(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 43:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Any nonzero int is taken as true, so a caller sending 1 or 2 both
                        // enable, and only 0 gives false.
                        setEnabled(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 44:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The reads go int, long, int, and the last one is converted to a boolean.
                        setLongFlagged(data.readInt(), data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 45:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        resumeAll(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 46:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        clearBuffer(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 47:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setSecondaryLong(data.readInt(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 48:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setTempo(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 49:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setPitch(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 50:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setReverb(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 51:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setEcho(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 52:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setIndexLong(data.readInt(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 53:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result12 = getEcho(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result12);
                        return true;
                    case 54:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setEqualizer(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 55:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setBass(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 56:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Float results are written with writeFloat, so the caller must read them
                        // back as a float, not as an int.
                        float _result13 = getTreble(data.readInt());
                        reply.writeNoException();
                        reply.writeFloat(_result13);
                        return true;
                    case 57:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        float _result14 = getGain(data.readInt());
                        reply.writeNoException();
                        reply.writeFloat(_result14);
                        return true;
                    case 58:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setFloatPair(data.readInt(), data.readFloat(), data.readFloat());
                        reply.writeNoException();
                        return true;
                    case 59:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // This is the only case that writes a double into the reply.
                        double _result15 = getRate(data.readInt());
                        reply.writeNoException();
                        reply.writeDouble(_result15);
                        return true;
                    case 60:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setDoubleParam(data.readInt(), data.readDouble());
                        reply.writeNoException();
                        return true;
                    case 61:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setModeInt(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 62:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result16 = computeLevel(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result16);
                        return true;
                    case 63:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result17 = computeIntQuint(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result17);
                        return true;
                    case 64:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result18 = computeCount(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result18);
                        return true;
                    case 65:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result19 = getChannel(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result19);
                        return true;
                    case 66:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result20 = getSampleRate(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result20);
                        return true;
                    case 67:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result21 = computeStatus(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result21);
                        return true;
                    case 68:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setCallbackB(data.readInt(), OnPlayerEventListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 69:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setChannel(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 70:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        stopPlayback(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 71:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result22 = getCount();
                        reply.writeNoException();
                        reply.writeInt(_result22);
                        return true;
                    case 72:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result23 = getStatus(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result23);
                        return true;
                    case 73:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        seekTo(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 74:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setRange(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 75:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result24 = getState(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result24);
                        return true;
                    case 76:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setFlag(data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 77:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        boolean _result25 = isEnabled(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result25 ? 1 : 0);
                        return true;
                    case 78:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setMuteRange(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 79:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setIntTriple(data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 80:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setLoop(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 81:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The merge listener binder is read last, after both strings and both
                        // longs.
                        setNameStrLongsF(data.readInt(), data.readString(), data.readString(), data.readLong(), data.readLong(), OnMergeSegmentListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 82:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameStrsLongsF(data.readInt(), data.readString(), data.readString(), data.readString(), data.readLong(), data.readLong(), OnMergeSegmentListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 83:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameLongs(data.readInt(), data.readString(), data.readLong(), data.readLong(), data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 84:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        unbind(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 85:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // This case reads no leading int: the parcel holds only the token and the
                        // binder.
                        setCallbackL(OnPlayerOwnerChangedListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 86:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        clear();
                        reply.writeNoException();
                        return true;
                    case 87:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result26 = getVersion();
                        reply.writeNoException();
                        reply.writeInt(_result26);
                        return true;
                    case 88:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // createIntArray reads a length and then that many ints, so a null array
                        // from the caller arrives here as null.
                        setIntArrayOnly(data.createIntArray());
                        reply.writeNoException();
                        return true;
                    case 89:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result27 = getMode();
                        reply.writeNoException();
                        reply.writeInt(_result27);
                        return true;
                    case 90:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result28 = getSize();
                        reply.writeNoException();
                        reply.writeInt(_result28);
                        return true;
                    case 91:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setSecondaryEnabled(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 92:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setSecondaryFlag(data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 93:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        float _result29 = getVolume();
                        reply.writeNoException();
                        reply.writeFloat(_result29);
                        return true;
                    case 94:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setIntArray(data.readInt(), data.createIntArray());
                        reply.writeNoException();
                        return true;
                    case 95:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _arg03 = data.readInt();
                        int _arg14 = data.readInt();
                        int _arg22 = data.readInt();
                        // The fourth value is turned into a boolean before the call, and any
                        // nonzero value gives true.
                        boolean _arg3 = data.readInt() != 0;
                        setIntFlagged(_arg03, _arg14, _arg22, _arg3);
                        reply.writeNoException();
                        return true;
                    case 96:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        flush();
                        reply.writeNoException();
                        return true;
                    case 97:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        boolean _result30 = isActive();
                        reply.writeNoException();
                        reply.writeInt(_result30 ? 1 : 0);
                        return true;
                    case 98:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        String _arg04 = data.readString();
                        // Unlike most setters, a string comes first here and then the flag int.
                        // For example, an int 0 after the string gives false.
                        if (data.readInt() != 0) {
                            _arg12 = true;
                        } else {
                            _arg12 = false;
                        }
                        setNamedFlag(_arg04, _arg12);
                        reply.writeNoException();
                        return true;
                    case 99:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        KtvFileMediaProbeEntity _result31 = probeFile(data.readString());
                        reply.writeNoException();
                        // A null entity is written as just an int 0. Otherwise an int 1 comes
                        // first, then the entity writes itself with flag 1, the return-value write
                        // flag.
                        if (_result31 != null) {
                            reply.writeInt(1);
                            _result31.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 100:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        KtvFileMediaProbeEntity _result32 = loadFileInfo(data.readString());
                        reply.writeNoException();
                        // This uses the same null-or-presence encoding as code 99, so the caller
                        // reads the flag before the entity.
                        if (_result32 != null) {
                            reply.writeInt(1);
                            _result32.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 101:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setIndexFlag(data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 102:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        int _result33 = getPending();
                        reply.writeNoException();
                        reply.writeInt(_result33);
                        return true;
                    case 103:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameIntPair(data.readInt(), data.readString(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 104:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        pause(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 105:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        long _result34 = getTime(data.readInt());
                        reply.writeNoException();
                        reply.writeLong(_result34);
                        return true;
                    case 106:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setIndexName(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 107:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        resume(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 108:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setNameLongPair(data.readInt(), data.readString(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 109:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setPairName(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 110:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setBuffer(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 111:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setTempoPair(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 112:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setPairFlag(data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 113:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        boolean _result35 = isPlaying(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result35 ? 1 : 0);
                        return true;
                    case 114:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        mute();
                        reply.writeNoException();
                        return true;
                    case 115:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        pauseAll();
                        reply.writeNoException();
                        return true;
                    case 116:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // The incoming ByteData uses the same presence flag as the RecordParam
                        // arguments. A flag of 0 passes null to setData.
                        if (data.readInt() != 0) {
                            _result = ByteData.CREATOR.createFromParcel(data);
                        } else {
                            _result = null;
                        }
                        // setData runs before anything is written to the reply, so any change it
                        // makes to the object is captured by the write-back below.
                        setData(_result);
                        reply.writeNoException();
                        // The same object is sent back after the header, preceded by 1, or just 0
                        // when it was null. The caller therefore gets the possibly changed data
                        // and not only a status.
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 117:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setPitchPair(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 118:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // This case reuses the shared int local instead of declaring its own.
                        _result3 = getBuffer();
                        reply.writeNoException();
                        reply.writeInt(_result3);
                        return true;
                    case 119:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setReverbPair(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 120:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setModeFlag(data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 121:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        // Both flags are read left to right, so the first boolean int on the wire
                        // feeds the first boolean parameter.
                        setFlags(data.readInt(), data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 122:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        setTag(data.readString());
                        reply.writeNoException();
                        return true;
                    case 123:
                        data.enforceInterface("com.zaltatro.ktv.framework.service.IKtvService");
                        stop(data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes not listed above go to Binder.onTransact, which handles the
                        // framework's own codes and otherwise reports the code as unhandled by
                        // returning false.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // The interface query carries no token to check; the reply holds only the
                // descriptor string, so a client can confirm which interface this binder serves.
                reply.writeString("com.zaltatro.ktv.framework.service.IKtvService");
                return true;
            }
        }
    }
}
