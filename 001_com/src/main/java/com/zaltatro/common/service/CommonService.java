/*
 * Defines a cross-process contract of 70 operations and the Binder plumbing that carries them: the
 * nested Stub receives calls on the service side, and the nested Proxy2 marshals them on the
 * client side. A client gets an instance through Stub.asInterface. That returns the local object
 * when the binder lives in the same process and otherwise wraps it in Proxy2. Each Proxy2 method
 * writes the descriptor token and its arguments into a data parcel in parameter order, sends it
 * under a fixed numeric code, then reads an exception slot and any result from the reply.
 * Stub.onTransact switches on that code, checks the token, reads the arguments back in the same
 * order, calls the matching abstract method and writes the result. The literal codes in Proxy2,
 * the TRANSACTION_ constants and the field order on both sides must stay in step, or calls reach
 * the wrong method or misread their data.
 */
package com.zaltatro.common.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.AvatarApmData;
import com.zaltatro.common.apm.DataCollectApmEntity;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.framework.mirrordata.dto.MirrorCallback;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

/**
 * Every method declares RemoteException because, behind Proxy2, it becomes a Binder transaction
 * with flags 0, the non-oneway value, so the caller waits for a reply that can carry a remote
 * failure.
 */
public interface CommonService extends IInterface {
    /**
     * Transaction 1: one string goes out and one int comes back; Proxy2 turns any nonzero reply
     * int into true, so 0 gives false while 1 or 7 both give true.
     */
    boolean isCached(String str) throws RemoteException;

    /**
     * Transaction 2, the same wire shape as isCached: a string argument and an int-encoded boolean
     * result.
     */
    boolean isBlocked(String str) throws RemoteException;

    /**
     * Transaction 3: the boolean travels as an int, 1 for true and 0 for false, and the reply
     * holds only the exception slot.
     */
    void setEnabled(boolean flag) throws RemoteException;

    /**
     * Transaction 4: no arguments beyond the token; the reply holds the exception slot followed by
     * one raw int.
     */
    int getState() throws RemoteException;

    /**
     * Transaction 5: no arguments and no result, but the caller still reads the reply so that a
     * server-side exception is rethrown locally.
     */
    void pause() throws RemoteException;

    /**
     * Transaction 6: argument-free like pause; its reply is used only to surface a remote
     * exception.
     */
    void flush() throws RemoteException;

    /**
     * Transaction 7: no payload in either direction apart from the token and the exception slot.
     */
    void reset() throws RemoteException;

    /**
     * Transaction 8: the string is written before the boolean and the Stub reads them in that
     * order; the boolean result comes back as an int.
     */
    boolean setFavorite(String str, boolean flag) throws RemoteException;

    /**
     * Transaction 9: the callback crosses as a strong binder, so the service receives a handle it
     * can call back through; a null callback is written as a null binder.
     */
    void registerMirrorCallback(MirrorCallback mirrorCallback) throws RemoteException;

    /**
     * Transaction 10: a single int argument with no result.
     */
    void setSourceType(int i) throws RemoteException;

    /**
     * Transaction 11: a single int argument; neither side of the transport checks its range, so
     * any int reaches the implementation.
     */
    void setLevel(int i) throws RemoteException;

    /**
     * Transaction 12: two strings, then a boolean encoded as an int, read back by the Stub in that
     * order.
     */
    void setStringFlag(String str, String str2, boolean flag) throws RemoteException;

    /**
     * Transaction 13: the array is written with writeTypedArray and rebuilt with createTypedArray,
     * so a null array and null elements come back as null.
     */
    SpecialFileInfo[] getSpecialFiles() throws RemoteException;

    /**
     * Transaction 14: no arguments and no result; nothing in this transport enforces that it runs
     * before any other call.
     */
    void init() throws RemoteException;

    /**
     * Transaction 15: no arguments; Proxy2 maps the result int to false only when it equals 0.
     */
    boolean isRunning() throws RemoteException;

    /**
     * Transaction 16: returns the raw int from the reply without any transformation.
     */
    int getSize() throws RemoteException;

    /**
     * Transaction 17: two booleans, each written as its own int in parameter order.
     */
    void setModes(boolean flag, boolean flag2) throws RemoteException;

    /**
     * Transaction 18: a long followed by two strings; the transport cannot detect two string
     * arguments swapped at a call site.
     */
    void updateRecord(long j, String str, String str2) throws RemoteException;

    /**
     * Transaction 19: each parcelable is preceded by a presence int, 1 then the object or 0 alone,
     * so either argument may be null; the result is a long.
     */
    long insertFile(KGMusic music, KGFile file) throws RemoteException;

    /**
     * Transaction 20: like insertFile, with a trailing int written after both parcelables, which
     * the Stub therefore reads last.
     */
    long insertFileAt(KGMusic music, KGFile file, int i) throws RemoteException;

    /**
     * Transaction 21: two boolean ints, the same shape as setModes but dispatched under its own
     * code.
     */
    void setFlags(boolean flag, boolean flag2) throws RemoteException;

    /**
     * Transaction 22: a string then four boolean ints, read back strictly left to right; the reply
     * is a raw int.
     */
    int saveOptions(String str, boolean flag, boolean flag2, boolean flag3, boolean flag4) throws RemoteException;

    /**
     * Transaction 23: no payload; the reply carries only the exception slot.
     */
    void refresh() throws RemoteException;

    /**
     * Transaction 24: one string argument, no result.
     */
    void removeKey(String str) throws RemoteException;

    /**
     * Transaction 25: a string and three boolean ints; the result comes back as a long.
     */
    long addTask(String str, boolean flag, boolean flag2, boolean flag3) throws RemoteException;

    /**
     * Transaction 26: one string in, one long out.
     */
    long getLongValue(String str) throws RemoteException;

    /**
     * Transaction 27: two strings in order, one int back.
     */
    int lookupCode(String str, String str2) throws RemoteException;

    /**
     * Transaction 28: one int argument, no result.
     */
    void setPosition(int i) throws RemoteException;

    /**
     * Transaction 29: a string in and an int-encoded boolean back.
     */
    boolean exists(String str) throws RemoteException;

    /**
     * Transaction 30: one string argument, no result.
     */
    void removeItem(String str) throws RemoteException;

    /**
     * Transaction 31: no arguments; a nonzero reply int is read as true.
     */
    boolean isReady() throws RemoteException;

    /**
     * Transaction 32: the entity behind its presence int, then the callback as a strong binder,
     * then the boolean; the reply carries no value, only the exception slot.
     */
    void reportCscc(CsccEntity csccEntity, ICsccCallback csccCallback, boolean flag) throws RemoteException;

    /**
     * Transaction 33: the enum travels as a nullable parcelable, followed by a long and an int.
     */
    void recordApmValue(ApmDataEnum apmDataEnum, long j, int i) throws RemoteException;

    /**
     * Transaction 34: a nullable enum, then two strings.
     */
    void recordApmText(ApmDataEnum apmDataEnum, String str, String str2) throws RemoteException;

    /**
     * Transaction 35: two nullable parcelables, the enum first and the Bundle second, each behind
     * its own presence int.
     */
    void recordApmBundle(ApmDataEnum apmDataEnum, Bundle bundle) throws RemoteException;

    /**
     * Transaction 36: a nullable enum in, a long out.
     */
    long getApmValue(ApmDataEnum apmDataEnum) throws RemoteException;

    /**
     * Transaction 37: two strings, no result.
     */
    void removeEntry(String str, String str2) throws RemoteException;

    /**
     * Transaction 38: a nullable enum in, an int-encoded boolean out.
     */
    boolean isApmEnabled(ApmDataEnum apmDataEnum) throws RemoteException;

    /**
     * Transaction 39: the same wire shape as isApmEnabled under a different code.
     */
    boolean shouldReport(ApmDataEnum apmDataEnum) throws RemoteException;

    /**
     * Transaction 40: an int, then a boolean int.
     */
    void setFlag(int i, boolean flag) throws RemoteException;

    /**
     * Transaction 41: one nullable parcelable, no result.
     */
    void reportNetQuality(NetQualityEntity netQualityEntity) throws RemoteException;

    /**
     * Transaction 42: one nullable parcelable, no result.
     */
    void reportDataCollect(DataCollectApmEntity dataCollectApmEntity) throws RemoteException;

    /**
     * Transaction 43: int, long, int, then the nullable enum, then a final int; because the enum
     * sits in the middle, its presence int is read after the second int and before the last.
     */
    void recordApmEvent(int i, long j, int i2, ApmDataEnum apmDataEnum, int i3) throws RemoteException;

    /**
     * Transaction 44: an int and two strings.
     */
    void putParam(int i, String str, String str2) throws RemoteException;

    /**
     * Transaction 45: a long then an int; the long is written first and read first.
     */
    int getCountOf(long j, int i) throws RemoteException;

    /**
     * Transaction 46: the same argument shape as getCountOf, also returning an int.
     */
    int getIndexOf(long j, int i) throws RemoteException;

    /**
     * Transaction 47: an int and two longs; a null result is signalled by a 0 presence int in the
     * reply.
     */
    AvatarApmData getAvatarData(int i, long j, long j2) throws RemoteException;

    /**
     * Transaction 48: two strings and a boolean int.
     */
    void setEntryFlag(String str, String str2, boolean flag) throws RemoteException;

    /**
     * Transaction 49: one string, no result.
     */
    void deleteFile(String str) throws RemoteException;

    /**
     * Transaction 50: two strings, no result.
     */
    void putStrings(String str, String str2) throws RemoteException;

    /**
     * Transaction 51: three strings, in parameter order.
     */
    void putThreeStrings(String str, String str2, String str3) throws RemoteException;

    /**
     * Transaction 52: one string, no result.
     */
    void markRead(String str) throws RemoteException;

    /**
     * Transaction 53: a string, then an int.
     */
    void setIntValue(String str, int i) throws RemoteException;

    /**
     * Transaction 54: two strings; the same shape as putStrings but dispatched separately.
     */
    void putPair(String str, String str2) throws RemoteException;

    /**
     * Transaction 55: one string in, one string out; a null result is carried as a null string.
     */
    String getNameOf(String str) throws RemoteException;

    /**
     * Transaction 56: two strings, no result.
     */
    void setAlias(String str, String str2) throws RemoteException;

    /**
     * Transaction 57: three strings, no result.
     */
    void removeEntryWithValue(String str, String str2, String str3) throws RemoteException;

    /**
     * Transaction 58: one string, no result.
     */
    void notifyChange(String str) throws RemoteException;

    /**
     * Transaction 59: a string and an int in, a string out.
     */
    String getStringValue(String str, int i) throws RemoteException;

    /**
     * Transaction 60: two strings, no result.
     */
    void addItem(String str, String str2) throws RemoteException;

    /**
     * Transaction 61: a nullable parcelable in, an int-encoded boolean out.
     */
    boolean canPlay(KGMusic music) throws RemoteException;

    /**
     * Transaction 62: the same shape as canPlay, carrying a file parcelable instead.
     */
    boolean canOpenFile(KGFile file) throws RemoteException;

    /**
     * Transaction 63: a string in, a nullable parcelable out.
     */
    MusicCloudInfo findCloudInfo(String str) throws RemoteException;

    /**
     * Transaction 64: a long in, a nullable parcelable out.
     */
    MusicCloudInfo getCloudInfo(long j) throws RemoteException;

    /**
     * Transaction 65: no payload in either direction.
     */
    void sync() throws RemoteException;

    /**
     * Transaction 66: a typed array then a boolean int; the array has no presence int of its own
     * because writeTypedArray encodes null itself.
     */
    void addSongs(KGSong[] songs, boolean flag) throws RemoteException;

    /**
     * Transaction 67: no payload in either direction.
     */
    void resume() throws RemoteException;

    /**
     * Transaction 68: a nullable parcelable out, with no arguments.
     */
    KGSong getCurrentSong() throws RemoteException;

    /**
     * Transaction 69: one int out, with no arguments.
     */
    int getIndex() throws RemoteException;

    /**
     * Transaction 70, the highest code: a nullable wrapper in, an int-encoded boolean out.
     */
    boolean canPlayWrapper(KGMusicWrapper wrapper) throws RemoteException;

    /**
     * Service-side base: an implementation extends Stub and supplies the interface methods, and
     * the Stub itself is the Binder that remote clients transact with.
     */
    public static abstract class Stub extends Binder implements CommonService {
        /**
         * Token each incoming data parcel must start with; enforceInterface compares the parcel
         * against it and throws on a mismatch, so the literal token string in Proxy2 must stay
         * identical.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.service.ICommonService";
        /**
         * Transaction codes, one per method, numbered 1 to 70. Proxy2 repeats the same numbers as
         * literals, so changing a constant here without its matching literal routes calls to the
         * wrong method.
         */
        static final int TRANSACTION_addItem = 60;
        static final int TRANSACTION_addSongs = 66;
        static final int TRANSACTION_addTask = 25;
        static final int TRANSACTION_canOpenFile = 62;
        static final int TRANSACTION_canPlay = 61;
        static final int TRANSACTION_canPlayWrapper = 70;
        static final int TRANSACTION_deleteFile = 49;
        static final int TRANSACTION_exists = 29;
        static final int TRANSACTION_findCloudInfo = 63;
        static final int TRANSACTION_flush = 6;
        static final int TRANSACTION_getApmValue = 36;
        static final int TRANSACTION_getAvatarData = 47;
        static final int TRANSACTION_getCloudInfo = 64;
        static final int TRANSACTION_getCountOf = 45;
        static final int TRANSACTION_getCurrentSong = 68;
        static final int TRANSACTION_getIndex = 69;
        static final int TRANSACTION_getIndexOf = 46;
        static final int TRANSACTION_getLongValue = 26;
        static final int TRANSACTION_getNameOf = 55;
        static final int TRANSACTION_getSize = 16;
        static final int TRANSACTION_getSpecialFiles = 13;
        static final int TRANSACTION_getState = 4;
        static final int TRANSACTION_getStringValue = 59;
        static final int TRANSACTION_init = 14;
        static final int TRANSACTION_insertFile = 19;
        static final int TRANSACTION_insertFileAt = 20;
        static final int TRANSACTION_isApmEnabled = 38;
        static final int TRANSACTION_isBlocked = 2;
        static final int TRANSACTION_isCached = 1;
        static final int TRANSACTION_isReady = 31;
        static final int TRANSACTION_isRunning = 15;
        static final int TRANSACTION_lookupCode = 27;
        static final int TRANSACTION_markRead = 52;
        static final int TRANSACTION_notifyChange = 58;
        static final int TRANSACTION_pause = 5;
        static final int TRANSACTION_putPair = 54;
        static final int TRANSACTION_putParam = 44;
        static final int TRANSACTION_putStrings = 50;
        static final int TRANSACTION_putThreeStrings = 51;
        static final int TRANSACTION_recordApmBundle = 35;
        static final int TRANSACTION_recordApmEvent = 43;
        static final int TRANSACTION_recordApmText = 34;
        static final int TRANSACTION_recordApmValue = 33;
        static final int TRANSACTION_refresh = 23;
        static final int TRANSACTION_registerMirrorCallback = 9;
        static final int TRANSACTION_removeEntry = 37;
        static final int TRANSACTION_removeEntryWithValue = 57;
        static final int TRANSACTION_removeItem = 30;
        static final int TRANSACTION_removeKey = 24;
        static final int TRANSACTION_reportCscc = 32;
        static final int TRANSACTION_reportDataCollect = 42;
        static final int TRANSACTION_reportNetQuality = 41;
        static final int TRANSACTION_reset = 7;
        static final int TRANSACTION_resume = 67;
        static final int TRANSACTION_saveOptions = 22;
        static final int TRANSACTION_setAlias = 56;
        static final int TRANSACTION_setEnabled = 3;
        static final int TRANSACTION_setEntryFlag = 48;
        static final int TRANSACTION_setFavorite = 8;
        static final int TRANSACTION_setFlag = 40;
        static final int TRANSACTION_setFlags = 21;
        static final int TRANSACTION_setIntValue = 53;
        static final int TRANSACTION_setLevel = 11;
        static final int TRANSACTION_setModes = 17;
        static final int TRANSACTION_setPosition = 28;
        static final int TRANSACTION_setSourceType = 10;
        static final int TRANSACTION_setStringFlag = 12;
        static final int TRANSACTION_shouldReport = 39;
        static final int TRANSACTION_sync = 65;
        static final int TRANSACTION_updateRecord = 18;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface hand it straight back
         * to callers in the same process, which then skip parceling entirely.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Client entry point: null in gives null out. A local Stub found under DESCRIPTOR is
         * returned as is, and any other binder is wrapped in a new Proxy2 on each call.
         */
        public static CommonService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Non-null only when the binder is a local object that attached an interface under
            // this exact descriptor.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object registered under the same descriptor but
            // not implementing this interface from being cast; such a binder is proxied instead.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof CommonService)) {
                return new Proxy2(iBinder);
            }
            return (CommonService) queryLocalInterface;
        }

        /**
         * The Stub is its own Binder, so this object is what gets handed to other processes.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs for each incoming call. Every handled case checks the token, reads the arguments in
         * the exact order Proxy2 wrote them, invokes the implementation, writes the no-exception
         * marker and then any result, and returns true.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                // The cases are listed from the highest code down, but order does not matter for a
                // switch; only the code-to-method mapping does.
                switch (code) {
                    case TRANSACTION_canPlayWrapper:
                        data.enforceInterface(DESCRIPTOR);
                        // A 0 presence int yields null, matching Proxy2 writing 0 for a null
                        // wrapper; otherwise the CREATOR reads the object from the current parcel
                        // position.
                        boolean canPlayWrapper = canPlayWrapper(data.readInt() != 0 ? KGMusicWrapper.CREATOR.createFromParcel(data) : null);
                        // The no-exception marker must come before the result, because the proxy
                        // calls readException before it reads any value.
                        reply.writeNoException();
                        // Booleans go back as 1 or 0, which the proxy reads as nonzero or zero.
                        reply.writeInt(canPlayWrapper ? 1 : 0);
                        return true;
                    case TRANSACTION_getIndex:
                        data.enforceInterface(DESCRIPTOR);
                        int index = getIndex();
                        reply.writeNoException();
                        reply.writeInt(index);
                        return true;
                    case TRANSACTION_getCurrentSong:
                        data.enforceInterface(DESCRIPTOR);
                        KGSong currentSong = getCurrentSong();
                        reply.writeNoException();
                        // Return values are written behind a presence int so the proxy can rebuild
                        // null, and with flag 1 to mark them as results rather than arguments.
                        if (currentSong != null) {
                            reply.writeInt(1);
                            currentSong.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_resume:
                        data.enforceInterface(DESCRIPTOR);
                        resume();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_addSongs:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the array is consumed before
                        // the boolean int, mirroring the write order in Proxy2.
                        addSongs(data.createTypedArray(KGSong.CREATOR), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_sync:
                        data.enforceInterface(DESCRIPTOR);
                        sync();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getCloudInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // The long is read directly, since getCloudInfo writes nothing after the
                        // token except that long.
                        MusicCloudInfo cloudInfo = getCloudInfo(data.readLong());
                        reply.writeNoException();
                        if (cloudInfo != null) {
                            reply.writeInt(1);
                            cloudInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_findCloudInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // A null string sent by the proxy is read back as null and passed to the
                        // implementation unchanged.
                        MusicCloudInfo findCloudInfo = findCloudInfo(data.readString());
                        reply.writeNoException();
                        if (findCloudInfo != null) {
                            reply.writeInt(1);
                            findCloudInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_canOpenFile:
                        data.enforceInterface(DESCRIPTOR);
                        // The file parcelable is rebuilt only when its presence int is nonzero.
                        boolean canOpenFile = canOpenFile(data.readInt() != 0 ? KGFile.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(canOpenFile ? 1 : 0);
                        return true;
                    case TRANSACTION_canPlay:
                        data.enforceInterface(DESCRIPTOR);
                        // As with canOpenFile, a 0 presence int yields a null music argument.
                        boolean canPlay = canPlay(data.readInt() != 0 ? KGMusic.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(canPlay ? 1 : 0);
                        return true;
                    case TRANSACTION_addItem:
                        data.enforceInterface(DESCRIPTOR);
                        addItem(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getStringValue:
                        data.enforceInterface(DESCRIPTOR);
                        // The string is consumed before the int because of left-to-right
                        // evaluation; reordering these reads would desynchronise the parcel.
                        String stringValue = getStringValue(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeString(stringValue);
                        return true;
                    case TRANSACTION_notifyChange:
                        data.enforceInterface(DESCRIPTOR);
                        notifyChange(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_removeEntryWithValue:
                        data.enforceInterface(DESCRIPTOR);
                        removeEntryWithValue(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setAlias:
                        data.enforceInterface(DESCRIPTOR);
                        setAlias(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getNameOf:
                        data.enforceInterface(DESCRIPTOR);
                        String nameOf = getNameOf(data.readString());
                        reply.writeNoException();
                        reply.writeString(nameOf);
                        return true;
                    case TRANSACTION_putPair:
                        data.enforceInterface(DESCRIPTOR);
                        putPair(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setIntValue:
                        data.enforceInterface(DESCRIPTOR);
                        setIntValue(data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_markRead:
                        data.enforceInterface(DESCRIPTOR);
                        markRead(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_putThreeStrings:
                        data.enforceInterface(DESCRIPTOR);
                        // Three strings are read in call order; the first readString maps to the
                        // first parameter.
                        putThreeStrings(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_putStrings:
                        data.enforceInterface(DESCRIPTOR);
                        putStrings(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_deleteFile:
                        data.enforceInterface(DESCRIPTOR);
                        deleteFile(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setEntryFlag:
                        data.enforceInterface(DESCRIPTOR);
                        // Two strings, then an int compared against 0, so any nonzero value
                        // becomes true.
                        setEntryFlag(data.readString(), data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getAvatarData:
                        data.enforceInterface(DESCRIPTOR);
                        // The int and two longs are pulled in write order; a null AvatarApmData
                        // result is sent back as a single 0.
                        AvatarApmData avatarData = getAvatarData(data.readInt(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        if (avatarData != null) {
                            reply.writeInt(1);
                            avatarData.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getIndexOf:
                        data.enforceInterface(DESCRIPTOR);
                        int indexOf = getIndexOf(data.readLong(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(indexOf);
                        return true;
                    case TRANSACTION_getCountOf:
                        data.enforceInterface(DESCRIPTOR);
                        // The long is read before the int, as getCountOf writes them.
                        int countOf = getCountOf(data.readLong(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(countOf);
                        return true;
                    case TRANSACTION_putParam:
                        data.enforceInterface(DESCRIPTOR);
                        putParam(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_recordApmEvent:
                        data.enforceInterface(DESCRIPTOR);
                        // The enum's presence int is read only after the first three primitives,
                        // and the trailing int after the enum body, matching recordApmEvent's
                        // write order.
                        recordApmEvent(data.readInt(), data.readLong(), data.readInt(),
                                data.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(data) : null,
                                data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_reportDataCollect:
                        data.enforceInterface(DESCRIPTOR);
                        reportDataCollect(data.readInt() != 0 ? DataCollectApmEntity.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_reportNetQuality:
                        data.enforceInterface(DESCRIPTOR);
                        reportNetQuality(data.readInt() != 0 ? NetQualityEntity.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setFlag:
                        data.enforceInterface(DESCRIPTOR);
                        setFlag(data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_shouldReport:
                        data.enforceInterface(DESCRIPTOR);
                        // A 0 presence int gives the implementation a null enum, so it has to cope
                        // with null here.
                        boolean shouldReport = shouldReport(data.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(shouldReport ? 1 : 0);
                        return true;
                    case TRANSACTION_isApmEnabled:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isApmEnabled = isApmEnabled(data.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(isApmEnabled ? 1 : 0);
                        return true;
                    case TRANSACTION_removeEntry:
                        data.enforceInterface(DESCRIPTOR);
                        removeEntry(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getApmValue:
                        data.enforceInterface(DESCRIPTOR);
                        // The long result is written without a presence int, since primitives
                        // cannot be null.
                        long apmValue = getApmValue(data.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeLong(apmValue);
                        return true;
                    case TRANSACTION_recordApmBundle:
                        data.enforceInterface(DESCRIPTOR);
                        // Two independent presence ints: either the enum or the Bundle may be null
                        // without affecting the other.
                        recordApmBundle(data.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_recordApmText:
                        data.enforceInterface(DESCRIPTOR);
                        recordApmText(data.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(data) : null,
                                data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_recordApmValue:
                        data.enforceInterface(DESCRIPTOR);
                        recordApmValue(data.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(data) : null,
                                data.readLong(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_reportCscc:
                        data.enforceInterface(DESCRIPTOR);
                        // The callback is rebuilt from a strong binder so the implementation can
                        // call back into the client process.
                        reportCscc(data.readInt() != 0 ? CsccEntity.CREATOR.createFromParcel(data) : null,
                                ICsccCallback.Stub.asInterface(data.readStrongBinder()),
                                data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isReady:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isReady = isReady();
                        reply.writeNoException();
                        reply.writeInt(isReady ? 1 : 0);
                        return true;
                    case TRANSACTION_removeItem:
                        data.enforceInterface(DESCRIPTOR);
                        removeItem(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_exists:
                        data.enforceInterface(DESCRIPTOR);
                        boolean exists = exists(data.readString());
                        reply.writeNoException();
                        reply.writeInt(exists ? 1 : 0);
                        return true;
                    case TRANSACTION_setPosition:
                        data.enforceInterface(DESCRIPTOR);
                        setPosition(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_lookupCode:
                        data.enforceInterface(DESCRIPTOR);
                        int lookupCode = lookupCode(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(lookupCode);
                        return true;
                    case TRANSACTION_getLongValue:
                        data.enforceInterface(DESCRIPTOR);
                        long longValue = getLongValue(data.readString());
                        reply.writeNoException();
                        reply.writeLong(longValue);
                        return true;
                    case TRANSACTION_addTask:
                        data.enforceInterface(DESCRIPTOR);
                        // Three consecutive ints each become a boolean by comparison with 0, so 2
                        // reads as true just like 1.
                        long addTask = addTask(data.readString(), data.readInt() != 0, data.readInt() != 0,
                                data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeLong(addTask);
                        return true;
                    case TRANSACTION_removeKey:
                        data.enforceInterface(DESCRIPTOR);
                        removeKey(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_refresh:
                        data.enforceInterface(DESCRIPTOR);
                        refresh();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_saveOptions:
                        data.enforceInterface(DESCRIPTOR);
                        // A string and four boolean ints are read in the order saveOptions writes
                        // them; a missing or extra read shifts every later value.
                        int saveOptions = saveOptions(data.readString(), data.readInt() != 0, data.readInt() != 0,
                                data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(saveOptions);
                        return true;
                    case TRANSACTION_setFlags:
                        data.enforceInterface(DESCRIPTOR);
                        setFlags(data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_insertFileAt:
                        data.enforceInterface(DESCRIPTOR);
                        // Both presence ints and parcelable bodies are consumed before the
                        // trailing int.
                        long insertFileAt = insertFileAt(data.readInt() != 0 ? KGMusic.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? KGFile.CREATOR.createFromParcel(data) : null,
                                data.readInt());
                        reply.writeNoException();
                        reply.writeLong(insertFileAt);
                        return true;
                    case TRANSACTION_insertFile:
                        data.enforceInterface(DESCRIPTOR);
                        long insertFile = insertFile(data.readInt() != 0 ? KGMusic.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? KGFile.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeLong(insertFile);
                        return true;
                    case TRANSACTION_updateRecord:
                        data.enforceInterface(DESCRIPTOR);
                        updateRecord(data.readLong(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setModes:
                        data.enforceInterface(DESCRIPTOR);
                        setModes(data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getSize:
                        data.enforceInterface(DESCRIPTOR);
                        int size = getSize();
                        reply.writeNoException();
                        reply.writeInt(size);
                        return true;
                    case TRANSACTION_isRunning:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isRunning = isRunning();
                        reply.writeNoException();
                        reply.writeInt(isRunning ? 1 : 0);
                        return true;
                    case TRANSACTION_init:
                        data.enforceInterface(DESCRIPTOR);
                        init();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getSpecialFiles:
                        data.enforceInterface(DESCRIPTOR);
                        SpecialFileInfo[] specialFiles = getSpecialFiles();
                        reply.writeNoException();
                        // writeTypedArray handles a null array itself, so no separate presence int
                        // is written.
                        reply.writeTypedArray(specialFiles, 1);
                        return true;
                    case TRANSACTION_setStringFlag:
                        data.enforceInterface(DESCRIPTOR);
                        setStringFlag(data.readString(), data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setLevel:
                        data.enforceInterface(DESCRIPTOR);
                        setLevel(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setSourceType:
                        data.enforceInterface(DESCRIPTOR);
                        setSourceType(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_registerMirrorCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // The incoming strong binder is converted to a callback interface before
                        // being handed to registerMirrorCallback.
                        registerMirrorCallback(MirrorCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setFavorite:
                        data.enforceInterface(DESCRIPTOR);
                        // setFavorite returns a boolean result, unlike most setters here, so it is
                        // written back as 1 or 0.
                        boolean favorite = setFavorite(data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(favorite ? 1 : 0);
                        return true;
                    case TRANSACTION_reset:
                        data.enforceInterface(DESCRIPTOR);
                        reset();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_flush:
                        data.enforceInterface(DESCRIPTOR);
                        flush();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_pause:
                        data.enforceInterface(DESCRIPTOR);
                        pause();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getState:
                        data.enforceInterface(DESCRIPTOR);
                        int state = getState();
                        reply.writeNoException();
                        reply.writeInt(state);
                        return true;
                    case TRANSACTION_setEnabled:
                        data.enforceInterface(DESCRIPTOR);
                        setEnabled(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isBlocked:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isBlocked = isBlocked(data.readString());
                        reply.writeNoException();
                        reply.writeInt(isBlocked ? 1 : 0);
                        return true;
                    case TRANSACTION_isCached:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isCached = isCached(data.readString());
                        reply.writeNoException();
                        reply.writeInt(isCached ? 1 : 0);
                        return true;
                    // Codes without a case here go to Binder.onTransact, which returns false for
                    // codes it does not recognise.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // The reply to the descriptor query is just the descriptor string, with no
                // exception marker.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client-side marshaller around a remote binder. Each method obtains a data parcel and a
         * reply parcel, writes the token and its arguments, calls OaidMonitor.binderTransact with
         * flags 0 and reads the outcome. Both parcels go to OaidMonitor.parcelRecycle in finally,
         * even when an exception is thrown.
         */
        private static class Proxy2 implements CommonService {
            /**
             * Optional fallback consulted, through Stub.getDefaultImpl, only when the transact
             * call reports false; while it is null, every method reads the reply regardless.
             */
            public static CommonService sDefaultImpl;
            /**
             * Binder of the service; every transaction goes through it, and asBinder exposes it.
             */
            private IBinder remote;

            /**
             * Stores the binder without checking it; asInterface only calls this with a non-null
             * binder.
             */
            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Returns the wrapped remote binder, not this wrapper, so passing the proxy onward
             * forwards the real service.
             */
            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends code 1 with the string. The result starts as true and flips to false only when
             * the reply int is 0, so a reply of 0 gives false and a reply of 1 gives true.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean isCached(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    // The token string must match DESCRIPTOR exactly, since the Stub side rejects
                    // the parcel otherwise.
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    // When the transact call reports false and a default implementation exists,
                    // the call is repeated on it and the reply is ignored; otherwise the reply is
                    // read, even after a false report.
                    if (OaidMonitor.binderTransact(this.remote, 1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the Stub side recorded, before the result is
                        // read.
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean isCached = Stub.getDefaultImpl().isCached(str);
                    return isCached;
                } finally {
                    // Reply and data are released in finally, so early returns and exceptions
                    // cannot skip the release.
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 2 with one string; the result follows the same zero-means-false rule as
             * isCached, and the fallback path returns the default implementation's answer
             * directly.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean isBlocked(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (OaidMonitor.binderTransact(this.remote, 2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean isBlocked = Stub.getDefaultImpl().isBlocked(str);
                    return isBlocked;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 3; true is sent as 1 and false as 0, and with no result the reply is read only
             * to rethrow a remote exception.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setEnabled(boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(flag ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setEnabled(flag);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Inverted test: it delegates only when the transact call reports false and a default
             * implementation is set; in every other case it reads the int reply.
             */
            @Override // com.zaltatro.common.service.CommonService
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (!OaidMonitor.binderTransact(this.remote, 4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 4 is taken by getState, so pause uses 5; the data parcel carries only the
             * token.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().pause();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 6 with only the token; the void pattern either reads the reply for an exception
             * or forwards to the default implementation.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().flush();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 7 with only the token; as with the other void methods, nothing is read from a
             * successful reply apart from the exception slot.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().reset();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 8. For setFavorite("a", true) the data holds the token, the string, then 1; the
             * reply int comes back as a boolean.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean setFavorite(String str, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeInt(flag ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean favorite = Stub.getDefaultImpl().setFavorite(str, flag);
                    return favorite;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 9; the callback is sent as its own binder so the service gets a handle into
             * this process.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void registerMirrorCallback(MirrorCallback mirrorCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    // A null callback is sent as a null binder, so no separate presence int is
                    // needed.
                    data.writeStrongBinder(mirrorCallback != null ? mirrorCallback.asBinder() : null);
                    if (OaidMonitor.binderTransact(this.remote, 9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerMirrorCallback(mirrorCallback);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 10 with one int written straight after the token.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setSourceType(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(i);
                    if (OaidMonitor.binderTransact(this.remote, 10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setSourceType(i);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 11; the int is forwarded unchanged, for example setLevel(-1) sends -1.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setLevel(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(i);
                    if (OaidMonitor.binderTransact(this.remote, 11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setLevel(i);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 12. For setStringFlag("x", "y", false) the data holds the token, "x", "y", then
             * 0.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setStringFlag(String str, String str2, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeInt(flag ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setStringFlag(str, str2, flag);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 13 with no arguments; the typed array comes back from the reply or from the
             * default implementation.
             */
            @Override // com.zaltatro.common.service.CommonService
            public SpecialFileInfo[] getSpecialFiles() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (!OaidMonitor.binderTransact(this.remote, 13, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSpecialFiles();
                    }
                    reply.readException();
                    // createTypedArray returns null when the service sent a null array.
                    return reply.createTypedArray(SpecialFileInfo.CREATOR);
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 14 with only the token; the reply is used only to rethrow a remote exception.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 14, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().init();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 15; the result starts as true and becomes false only for a 0 reply int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean isRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 15, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean isRunning = Stub.getDefaultImpl().isRunning();
                    return isRunning;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 16; it returns the reply int as is, so a service value of 0 arrives as 0.
             */
            @Override // com.zaltatro.common.service.CommonService
            public int getSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (!OaidMonitor.binderTransact(this.remote, 16, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSize();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 17. For setModes(true, false) the data holds the token, then 1, then 0.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setModes(boolean flag, boolean flag2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(flag ? 1 : 0);
                    data.writeInt(flag2 ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 17, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setModes(flag, flag2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 18; the long precedes both strings, matching the Stub's readLong, readString,
             * readString sequence.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void updateRecord(long j, String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeLong(j);
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 18, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().updateRecord(j, str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 19; each parcelable is written behind a presence int, and the long result is
             * read after the exception slot.
             */
            @Override // com.zaltatro.common.service.CommonService
            public long insertFile(KGMusic music, KGFile file) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    // Presence int 1 then the body, or 0 alone for null; flag 0 marks the object
                    // as an argument rather than a return value.
                    if (music != null) {
                        data.writeInt(1);
                        music.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (file != null) {
                        data.writeInt(1);
                        file.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!OaidMonitor.binderTransact(this.remote, 19, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().insertFile(music, file);
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 20; the same two nullable parcelables as insertFile, followed by an int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public long insertFileAt(KGMusic music, KGFile file, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (music != null) {
                        data.writeInt(1);
                        music.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (file != null) {
                        data.writeInt(1);
                        file.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Written last, after both parcelables, matching the Stub's read order.
                    data.writeInt(i);
                    if (!OaidMonitor.binderTransact(this.remote, 20, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().insertFileAt(music, file, i);
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 21. For setFlags(false, true) the data holds the token, then 0, then 1.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setFlags(boolean flag, boolean flag2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(flag ? 1 : 0);
                    data.writeInt(flag2 ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 21, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFlags(flag, flag2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 22. For saveOptions("k", true, false, false, true) the data holds the token,
             * "k", 1, 0, 0, 1; an int comes back.
             */
            @Override // com.zaltatro.common.service.CommonService
            public int saveOptions(String str, boolean flag, boolean flag2, boolean flag3, boolean flag4) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeInt(flag ? 1 : 0);
                    data.writeInt(flag2 ? 1 : 0);
                    data.writeInt(flag3 ? 1 : 0);
                    data.writeInt(flag4 ? 1 : 0);
                    if (!OaidMonitor.binderTransact(this.remote, 22, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().saveOptions(str, flag, flag2, flag3, flag4);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 23 with only the token.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 23, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().refresh();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 24 with one string; a null string is written as null and read back as null by
             * the Stub.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void removeKey(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (OaidMonitor.binderTransact(this.remote, 24, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeKey(str);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 25. A string and three boolean ints go out; the reply's long is returned, or
             * the default implementation's value on fallback.
             */
            @Override // com.zaltatro.common.service.CommonService
            public long addTask(String str, boolean flag, boolean flag2, boolean flag3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeInt(flag ? 1 : 0);
                    data.writeInt(flag2 ? 1 : 0);
                    data.writeInt(flag3 ? 1 : 0);
                    if (!OaidMonitor.binderTransact(this.remote, 25, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().addTask(str, flag, flag2, flag3);
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 26; one string out, one long read back after the exception slot.
             */
            @Override // com.zaltatro.common.service.CommonService
            public long getLongValue(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (!OaidMonitor.binderTransact(this.remote, 26, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLongValue(str);
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 27; two strings written in order, one int returned.
             */
            @Override // com.zaltatro.common.service.CommonService
            public int lookupCode(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    if (!OaidMonitor.binderTransact(this.remote, 27, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().lookupCode(str, str2);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 28; the position int is sent unchecked, so a negative value reaches the service
             * as is.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setPosition(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(i);
                    if (OaidMonitor.binderTransact(this.remote, 28, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPosition(i);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 29; the answer is false only when the reply int is 0.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean exists(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (OaidMonitor.binderTransact(this.remote, 29, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean exists = Stub.getDefaultImpl().exists(str);
                    return exists;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 30 with one string and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void removeItem(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (OaidMonitor.binderTransact(this.remote, 30, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeItem(str);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 31 with only the token; result false for 0 and true for any other reply int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 31, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean isReady = Stub.getDefaultImpl().isReady();
                    return isReady;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 32: the entity with its presence int, the callback's binder, then the boolean
             * as an int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void reportCscc(CsccEntity csccEntity, ICsccCallback csccCallback, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (csccEntity != null) {
                        data.writeInt(1);
                        csccEntity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(csccCallback != null ? csccCallback.asBinder() : null);
                    data.writeInt(flag ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 32, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().reportCscc(csccEntity, csccCallback, flag);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 33. For a non-null enum, value 5 and int 2, the data holds the token, 1, the
             * enum body, 5 as a long, then 2.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void recordApmValue(ApmDataEnum apmDataEnum, long j, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (apmDataEnum != null) {
                        data.writeInt(1);
                        apmDataEnum.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(j);
                    data.writeInt(i);
                    if (OaidMonitor.binderTransact(this.remote, 33, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().recordApmValue(apmDataEnum, j, i);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 34; the enum behind its presence int comes first, then two strings.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void recordApmText(ApmDataEnum apmDataEnum, String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (apmDataEnum != null) {
                        data.writeInt(1);
                        apmDataEnum.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 34, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().recordApmText(apmDataEnum, str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 35; two separate presence ints let the enum and the Bundle each be null on
             * their own.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void recordApmBundle(ApmDataEnum apmDataEnum, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (apmDataEnum != null) {
                        data.writeInt(1);
                        apmDataEnum.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 35, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().recordApmBundle(apmDataEnum, bundle);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 36; the nullable enum goes out and a long comes back.
             */
            @Override // com.zaltatro.common.service.CommonService
            public long getApmValue(ApmDataEnum apmDataEnum) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (apmDataEnum != null) {
                        data.writeInt(1);
                        apmDataEnum.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!OaidMonitor.binderTransact(this.remote, 36, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getApmValue(apmDataEnum);
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 37; two strings, no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void removeEntry(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 37, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeEntry(str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 38; the nullable enum goes out, and the reply int 0 maps to false while
             * anything else maps to true.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean isApmEnabled(ApmDataEnum apmDataEnum) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (apmDataEnum != null) {
                        data.writeInt(1);
                        apmDataEnum.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 38, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean isApmEnabled = Stub.getDefaultImpl().isApmEnabled(apmDataEnum);
                    return isApmEnabled;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 39; identical marshalling to isApmEnabled, so only the code separates the two
             * on the service side.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean shouldReport(ApmDataEnum apmDataEnum) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (apmDataEnum != null) {
                        data.writeInt(1);
                        apmDataEnum.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 39, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean shouldReport = Stub.getDefaultImpl().shouldReport(apmDataEnum);
                    return shouldReport;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 40. For setFlag(3, true) the data holds the token, 3, then 1.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setFlag(int i, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(i);
                    data.writeInt(flag ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 40, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setFlag(i, flag);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 41; one nullable parcelable behind its presence int, and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void reportNetQuality(NetQualityEntity netQualityEntity) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (netQualityEntity != null) {
                        data.writeInt(1);
                        netQualityEntity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 41, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().reportNetQuality(netQualityEntity);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 42; one nullable parcelable, and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void reportDataCollect(DataCollectApmEntity dataCollectApmEntity) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (dataCollectApmEntity != null) {
                        data.writeInt(1);
                        dataCollectApmEntity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 42, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().reportDataCollect(dataCollectApmEntity);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 43; the three primitives go first, then the enum with its presence int, then
             * the last int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void recordApmEvent(int i, long j, int i2, ApmDataEnum apmDataEnum, int i3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(i);
                    data.writeLong(j);
                    data.writeInt(i2);
                    // The presence int sits between the second int and the trailing int, which is
                    // where the Stub expects it.
                    if (apmDataEnum != null) {
                        data.writeInt(1);
                        apmDataEnum.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i3);
                    if (OaidMonitor.binderTransact(this.remote, 43, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().recordApmEvent(i, j, i2, apmDataEnum, i3);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 44; an int, then two strings.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void putParam(int i, String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(i);
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 44, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().putParam(i, str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 45; the long is written before the int, and a single int is read back.
             */
            @Override // com.zaltatro.common.service.CommonService
            public int getCountOf(long j, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeLong(j);
                    data.writeInt(i);
                    if (!OaidMonitor.binderTransact(this.remote, 45, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCountOf(j, i);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 46; the same arguments as getCountOf, with its own code and an int result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public int getIndexOf(long j, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeLong(j);
                    data.writeInt(i);
                    if (!OaidMonitor.binderTransact(this.remote, 46, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getIndexOf(j, i);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 47; an int and two longs go out, and a nullable parcelable comes back.
             */
            @Override // com.zaltatro.common.service.CommonService
            public AvatarApmData getAvatarData(int i, long j, long j2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeInt(i);
                    data.writeLong(j);
                    data.writeLong(j2);
                    if (!OaidMonitor.binderTransact(this.remote, 47, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAvatarData(i, j, j2);
                    }
                    reply.readException();
                    // A 0 presence int in the reply yields null rather than an empty object.
                    return reply.readInt() != 0 ? AvatarApmData.CREATOR.createFromParcel(reply) : null;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 48; two strings, then the boolean as an int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setEntryFlag(String str, String str2, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeInt(flag ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 48, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setEntryFlag(str, str2, flag);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 49; one string and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void deleteFile(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (OaidMonitor.binderTransact(this.remote, 49, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteFile(str);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 50; two strings and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void putStrings(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 50, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().putStrings(str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 51; three strings in parameter order.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void putThreeStrings(String str, String str2, String str3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    if (OaidMonitor.binderTransact(this.remote, 51, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().putThreeStrings(str, str2, str3);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 52; one string and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void markRead(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (OaidMonitor.binderTransact(this.remote, 52, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().markRead(str);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 53; the string, then the int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setIntValue(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeInt(i);
                    if (OaidMonitor.binderTransact(this.remote, 53, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setIntValue(str, i);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 54; two strings, with the same wire shape as putStrings.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void putPair(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 54, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().putPair(str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 55; one string in, one string out, and a null string in the reply is returned
             * as null.
             */
            @Override // com.zaltatro.common.service.CommonService
            public String getNameOf(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (!OaidMonitor.binderTransact(this.remote, 55, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNameOf(str);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 56; two strings and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void setAlias(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 56, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setAlias(str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 57; three strings and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void removeEntryWithValue(String str, String str2, String str3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    if (OaidMonitor.binderTransact(this.remote, 57, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeEntryWithValue(str, str2, str3);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 58; one string and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void notifyChange(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (OaidMonitor.binderTransact(this.remote, 58, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().notifyChange(str);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 59; the string, then the int, with a possibly null string returned.
             */
            @Override // com.zaltatro.common.service.CommonService
            public String getStringValue(String str, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeInt(i);
                    if (!OaidMonitor.binderTransact(this.remote, 59, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStringValue(str, i);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 60; two strings and no result.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void addItem(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    data.writeString(str2);
                    if (OaidMonitor.binderTransact(this.remote, 60, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().addItem(str, str2);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 61; the music object goes behind a presence int, and the reply int follows the
             * zero-means-false rule.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean canPlay(KGMusic music) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (music != null) {
                        data.writeInt(1);
                        music.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 61, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean canPlay = Stub.getDefaultImpl().canPlay(music);
                    return canPlay;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 62; the same pattern as canPlay with a file argument.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean canOpenFile(KGFile file) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (file != null) {
                        data.writeInt(1);
                        file.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 62, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean canOpenFile = Stub.getDefaultImpl().canOpenFile(file);
                    return canOpenFile;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 63; the string goes out, and the nullable result is rebuilt only when the
             * reply's presence int is nonzero.
             */
            @Override // com.zaltatro.common.service.CommonService
            public MusicCloudInfo findCloudInfo(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeString(str);
                    if (!OaidMonitor.binderTransact(this.remote, 63, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().findCloudInfo(str);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? MusicCloudInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 64; the long goes out, with the same nullable-result handling as findCloudInfo.
             */
            @Override // com.zaltatro.common.service.CommonService
            public MusicCloudInfo getCloudInfo(long j) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    data.writeLong(j);
                    if (!OaidMonitor.binderTransact(this.remote, 64, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCloudInfo(j);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? MusicCloudInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 65 with only the token.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void sync() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 65, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().sync();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 66; the song array is written as a typed array, then the boolean as an int.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void addSongs(KGSong[] songs, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    // writeTypedArray records null arrays and null elements itself, so no presence
                    // int precedes it.
                    data.writeTypedArray(songs, 0);
                    data.writeInt(flag ? 1 : 0);
                    if (OaidMonitor.binderTransact(this.remote, 66, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().addSongs(songs, flag);
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 67 with only the token.
             */
            @Override // com.zaltatro.common.service.CommonService
            public void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (OaidMonitor.binderTransact(this.remote, 67, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().resume();
                    }
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 68 with no arguments; the reply may carry no song.
             */
            @Override // com.zaltatro.common.service.CommonService
            public KGSong getCurrentSong() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (!OaidMonitor.binderTransact(this.remote, 68, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCurrentSong();
                    }
                    reply.readException();
                    // A 0 presence int yields null, so callers must handle the absence of a
                    // current song.
                    return reply.readInt() != 0 ? KGSong.CREATOR.createFromParcel(reply) : null;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 69 with no arguments; the reply int is returned unchanged.
             */
            @Override // com.zaltatro.common.service.CommonService
            public int getIndex() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (!OaidMonitor.binderTransact(this.remote, 69, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getIndex();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

            /**
             * Code 70, the last code; the wrapper goes behind a presence int and the boolean
             * follows the zero-means-false rule.
             */
            @Override // com.zaltatro.common.service.CommonService
            public boolean canPlayWrapper(KGMusicWrapper wrapper) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    OaidMonitor.writeParcelToken(data, "com.zaltatro.common.service.ICommonService");
                    if (wrapper != null) {
                        data.writeInt(1);
                        wrapper.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (OaidMonitor.binderTransact(this.remote, 70, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    boolean canPlayWrapper = Stub.getDefaultImpl().canPlayWrapper(wrapper);
                    return canPlayWrapper;
                } finally {
                    OaidMonitor.parcelRecycle(reply);
                    OaidMonitor.parcelRecycle(data);
                }
            }

        }

        /**
         * Reads the static Proxy2.sDefaultImpl; proxies call this on each fallback check, so a
         * value set there also takes effect for proxies that already exist.
         */
        public static CommonService getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }
    }
}
