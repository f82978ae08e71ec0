/*
 * Holds one crash record: what kind it is (the TYPE_ constants, stored in type), the exception
 * text and stack, the process and thread, memory and storage sizes, log paths and texts, and user
 * or server key-value data, plus flags used when uploading and merging. The no-argument
 * constructor gives every field a neutral default. The Parcel constructor and writeToParcel move
 * the same fields in one fixed order, so a record can be passed through Android's Parcelable
 * mechanism. compareTo orders records by exceptionTime, so a sorted list runs from oldest to
 * newest.
 */
package com.lordaren.fireeye.crash.crashmodule;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordaren.fireeye.crash.comm.info.PlugInBean;
import com.lordaren.fireeye.crash.comm.utils.Utils;

import java.util.Map;
import java.util.UUID;

public class CrashDetailBean implements Parcelable, Comparable<CrashDetailBean> {

    /**
     * Values for the type field. The no-argument constructor starts every record as
     * TYPE_JAVA_CRASH, and the parcel keeps whatever value was set.
     */
    public static final int TYPE_JAVA_CRASH = 0;

    public static final int TYPE_NATIVE_CRASH = 1;

    public static final int TYPE_JAVA_CATCHED = 2;

    public static final int TYPE_ANR_CRASH = 3;

    public static final int TYPE_U3D_CRASH = 4;

    public static final int TYPE_COCOS2DX_JS_CRASH = 5;

    public static final int TYPE_COCOS2DX_LUA_CRASH = 6;

    public static final int TYPE_BLOCK_CRASH = 7;

    public static final int TYPE_H5_JS_CRASH = 8;

    public static final int TYPE_ANR_NATIVE_BACKTRACE_CRASH = 9;

    public static final String USERDATA_NAME_ANR_MESSAGE = "FIREEYE_CR_01";

    /**
     * Both constructors set this to -1. It is not part of the parcel data, so a record rebuilt
     * from a Parcel never carries the sender's id.
     */
    public long _id;

    public int type;

    /**
     * A random UUID string made at construction. Unlike _id, it travels through the parcel, so a
     * rebuilt record keeps the same value.
     */
    public String recordUId;

    public boolean isUploaded;

    public String deviceId;

    public String crashProductVersion;

    public String crashCountry;

    /**
     * Both plugin maps default to null. The Utils parcel helpers write and read them in place.
     */
    public Map<String, PlugInBean> pluginList;

    public Map<String, PlugInBean> soList;

    public boolean isMerged;

    public boolean isBeMerged;

    public boolean isFromRecord;

    public int uploadCount;

    public String userId;

    public String exceptionType;

    public String exceptionMsg;

    public String exceptionAddr;

    public String exceptionStack;

    public long exceptionTime;

    public String mergedTimes;

    public int mergedCount;

    public String stackHash;

    public String nativeTombPath;

    public String methodTracePath;

    public String cpuInfoPath;

    public String looperMsgTracePath;

    public String sysLog;

    public String jniLog;
    
    /**
     * Raw bytes moved with writeByteArray and createByteArray. A null array is written as null and
     * read back as null.
     */
    public byte[] userLog;

    public Map<String, String> allThreadStacks;

    public String processName;

    public String threadName;

    /**
     * The memory and storage sizes all default to -1, which marks a figure that was never filled
     * in.
     */
    public long availRam;

    public long availRom;

    public long availSdcard;

    public long totalRam;

    public long totalRom;

    public long totalSdcard;

    public String romId;

    public String siCodeType;

    public String sendingProcessName;

    public String sendingType;

    public String nativeRqdVersion;

    public long launchTime;

    public boolean isFrontProcess;

    public Map<String, String> userDatas;

    public Map<String, String> anrMessages;

    /**
     * Both scene tags default to -1 until a caller sets them.
     */
    public int userSceneTag;

    public int serverSceneTag;

    public Map<String, String> userKeyValue;

    public Map<String, String> serverKeyValue;

    public byte[] userExtraByteDatas;

    public String crashInfos;

    public String backupRecordPath;

    /**
     * Defaults are -1 for ids, times, sizes and scene tags, and empty strings for most text
     * fields. Null is used for the maps, byte arrays, sysLog, jniLog, mergedTimes, crashInfos and
     * backupRecordPath. Each instance also gets a fresh random recordUId.
     */
    public CrashDetailBean() {
        this._id = -1;
        this.type = TYPE_JAVA_CRASH;
        this.recordUId = UUID.randomUUID().toString();
        this.isUploaded = false;
        this.deviceId = "";
        this.crashProductVersion = "";
        this.crashCountry = "";
        this.pluginList = null;
        this.soList = null;
        this.isMerged = false;
        this.isBeMerged = false;
        this.isFromRecord = false;
        this.uploadCount = 0;
        this.userId = "";
        this.exceptionType = "";
        this.exceptionMsg = "";
        this.exceptionAddr = "";
        this.exceptionStack = "";
        this.exceptionTime = -1;
        this.mergedTimes = null;
        this.mergedCount = 0;
        this.stackHash = "";
        this.nativeTombPath = "";
        this.methodTracePath = "";
        this.cpuInfoPath = "";
        this.looperMsgTracePath = "";
        this.sysLog = null;
        this.jniLog = null;
        this.userLog = null;
        this.allThreadStacks = null;
        this.processName = "";
        this.threadName = "";
        this.availRam = -1;
        this.availRom = -1;
        this.availSdcard = -1;
        this.totalRam = -1;
        this.totalRom = -1;
        this.totalSdcard = -1;
        this.romId = "";
        this.siCodeType = "";
        this.sendingProcessName = "";
        this.sendingType = "";
        this.nativeRqdVersion = "";
        this.launchTime = -1;
        this.isFrontProcess = false;
        this.userDatas = null;
        this.anrMessages = null;
        this.userSceneTag = -1;
        this.serverSceneTag = -1;
        this.userKeyValue = null;
        this.serverKeyValue = null;
        this.userExtraByteDatas = null;
        this.crashInfos = null;
        this.backupRecordPath = null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding, removing or moving a
     * field in one method but not the other shifts every later read and scrambles the record.
     */
    public CrashDetailBean(Parcel in) {
        this._id = -1;
        this.type = in.readInt();
        this.recordUId = in.readString();
        // Booleans travel as one byte, and only the value 1 reads back as true.
        this.isUploaded = in.readByte() == 1;
        this.deviceId = in.readString();
        this.crashProductVersion = in.readString();
        this.crashCountry = in.readString();
        this.isMerged = in.readByte() == 1;
        this.isBeMerged = in.readByte() == 1;
        this.isFromRecord = in.readByte() == 1;
        this.uploadCount = in.readInt();
        this.userId = in.readString();
        this.exceptionType = in.readString();
        this.exceptionMsg = in.readString();
        this.exceptionAddr = in.readString();
        this.exceptionStack = in.readString();
        this.exceptionTime = in.readLong();
        this.mergedTimes = in.readString();
        this.mergedCount = in.readInt();
        this.stackHash = in.readString();
        this.nativeTombPath = in.readString();
        this.methodTracePath = in.readString();
        this.cpuInfoPath = in.readString();
        this.looperMsgTracePath = in.readString();
        this.sysLog = in.readString();
        // Map fields go through Utils helpers. Each read must sit at the same position as the
        // matching write in writeToParcel.
        this.allThreadStacks = Utils.readStrMapFromParcel(in);
        this.processName = in.readString();
        this.threadName = in.readString();
        this.availRam = in.readLong();
        this.availRom = in.readLong();
        this.availSdcard = in.readLong();
        this.totalRam = in.readLong();
        this.totalRom = in.readLong();
        this.totalSdcard = in.readLong();
        this.romId = in.readString();
        this.siCodeType = in.readString();
        this.sendingProcessName = in.readString();
        this.sendingType = in.readString();
        this.nativeRqdVersion = in.readString();
        this.launchTime = in.readLong();
        this.isFrontProcess = in.readByte() == 1;
        this.userDatas = Utils.readStrMapFromParcel(in);
        this.pluginList = Utils.readPlugInMapFromParcel(in);
        this.soList = Utils.readPlugInMapFromParcel(in);
        this.userSceneTag = in.readInt();
        this.serverSceneTag = in.readInt();
        this.userKeyValue = Utils.readStrMapFromParcel(in);
        this.serverKeyValue = Utils.readStrMapFromParcel(in);
        // The two byte arrays are read in the same order they are written: userExtraByteDatas,
        // then userLog.
        this.userExtraByteDatas = in.createByteArray();
        this.userLog = in.createByteArray();
        this.crashInfos = in.readString();
        this.backupRecordPath = in.readString();
        this.jniLog = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the record holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(recordUId);
        // Each boolean is written as 1 or 0 in a single byte. The reader treats only 1 as true.
        dest.writeByte((byte) (isUploaded ? 1 : 0));
        dest.writeString(deviceId);
        dest.writeString(crashProductVersion);
        dest.writeString(crashCountry);
        dest.writeByte((byte) (isMerged ? 1 : 0));
        dest.writeByte((byte) (isBeMerged ? 1 : 0));
        dest.writeByte((byte) (isFromRecord ? 1 : 0));
        dest.writeInt(uploadCount);
        dest.writeString(userId);
        dest.writeString(exceptionType);
        dest.writeString(exceptionMsg);
        dest.writeString(exceptionAddr);
        dest.writeString(exceptionStack);
        dest.writeLong(exceptionTime);
        dest.writeString(mergedTimes);
        dest.writeInt(mergedCount);
        dest.writeString(stackHash);
        dest.writeString(nativeTombPath);
        dest.writeString(methodTracePath);
        dest.writeString(cpuInfoPath);
        dest.writeString(looperMsgTracePath);
        dest.writeString(sysLog);
        // Maps are written by Utils helpers at fixed positions. The reader must call the matching
        // read helper at the same spot.
        Utils.writeStrMap2Parcel(dest, allThreadStacks);
        dest.writeString(processName);
        dest.writeString(threadName);
        dest.writeLong(availRam);
        dest.writeLong(availRom);
        dest.writeLong(availSdcard);
        dest.writeLong(totalRam);
        dest.writeLong(totalRom);
        dest.writeLong(totalSdcard);
        dest.writeString(romId);
        dest.writeString(siCodeType);
        dest.writeString(sendingProcessName);
        dest.writeString(sendingType);
        dest.writeString(nativeRqdVersion);
        dest.writeLong(launchTime);
        dest.writeByte((byte) (isFrontProcess ? 1 : 0));
        Utils.writeStrMap2Parcel(dest, userDatas);
        Utils.writePlugInMap2Parcel(dest, pluginList);
        Utils.writePlugInMap2Parcel(dest, soList);
        dest.writeInt(userSceneTag);
        dest.writeInt(serverSceneTag);
        Utils.writeStrMap2Parcel(dest, userKeyValue);
        Utils.writeStrMap2Parcel(dest, serverKeyValue);
        dest.writeByteArray(userExtraByteDatas);
        dest.writeByteArray(userLog);
        dest.writeString(crashInfos);
        dest.writeString(backupRecordPath);
        dest.writeString(jniLog);
    }

    /**
     * Android uses this to rebuild single records, and arrays of them, from a Parcel.
     * createFromParcel hands the work to the Parcel constructor.
     */
    public static final Parcelable.Creator<CrashDetailBean> CREATOR = new Parcelable.Creator<CrashDetailBean>() {

        @Override
        public CrashDetailBean createFromParcel(Parcel source) {
            return new CrashDetailBean(source);
        }

        @Override
        public CrashDetailBean[] newArray(int size) {
            return new CrashDetailBean[size];
        }
    };

    @Override
    public int compareTo(CrashDetailBean another) {
        if (another != null) {
            final long value = exceptionTime - another.exceptionTime;
            if (value > 0) {
                return 1;
            } else if (value < 0) {
                return -1;
            } else {
                return 0;
            }

        }
        return 1;
    }

}
