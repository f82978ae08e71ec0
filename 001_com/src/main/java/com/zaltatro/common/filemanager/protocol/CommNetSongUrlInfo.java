/*
 * Holds one song download answer, built on SongUrlParams, and lets it travel in a Parcel.
 * writeToParcel and CREATOR must keep the same fields in the same order. First come the inherited
 * strings and ints, then the expiry time, the hash list, hash key and salt, and two more ints. A
 * presence marker with the optional HashOffset follows, and the duration comes last. Request info,
 * error report, flag, extra info, backup urls, the std hash, the encrypted-file details and
 * hashVersion live only in memory and are not parcelled.
 */
package com.zaltatro.common.filemanager.protocol;

import java.util.List;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;

import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;

import java.util.ArrayList;

public class CommNetSongUrlInfo extends SongUrlParams implements Parcelable {
    /**
     * Sent as a long right after extra and before the hash list.
     */
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Builds through the no-arg constructor and assigns the inherited fields directly, in exactly
     * the order writeToParcel writes them; reordering either side corrupts every field read after
     * the change.
     */
    public static final Creator<CommNetSongUrlInfo> CREATOR = new Creator<CommNetSongUrlInfo>() {

        @Override
        public CommNetSongUrlInfo createFromParcel(Parcel source) {
            CommNetSongUrlInfo p = new CommNetSongUrlInfo();
            p.hash = source.readString();
            p.url = source.readString();
            p.fileName = source.readString();
            p.size = source.readInt();
            p.bitrate = source.readInt();
            p.sourceKey = source.readString();
            p.enKey = source.readString();
            p.errorType = source.readInt();
            p.fileExt = source.readString();
            p.extra = source.readString();
            p.expireTime = source.readLong();
            // readStringList fills a list it is given rather than returning one, so a fresh list
            // has to exist first.
            p.hashList = new ArrayList<String>();
            source.readStringList(p.hashList);
            p.hashKey = source.readString();
            p.hashSalt = source.readString();
            p.bitRate = source.readInt();
            p.fileSize = source.readInt();
            // Only a marker of 1 means a HashOffset follows; any other value skips it and leaves
            // hashOffset2 null, and HashOffset's class loader is passed so the nested Parcelable
            // can be rebuilt.
            int flag = source.readInt();
            if (flag == 1) {
                p.hashOffset2 = source.readParcelable(HashOffset.class.getClassLoader());
            }
            p.duration = source.readInt();
            return p;
        }

        @Override
        public CommNetSongUrlInfo[] newArray(int size) {
            return new CommNetSongUrlInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeInt(size);
        dest.writeInt(bitrate);
        dest.writeString(sourceKey);
        dest.writeString(enKey);
        dest.writeInt(errorType);
        dest.writeString(fileExt);
        dest.writeString(extra);
        dest.writeLong(expireTime);
        dest.writeStringList(hashList);
        dest.writeString(hashKey);
        dest.writeString(hashSalt);
        dest.writeInt(bitRate);
        dest.writeInt(fileSize);
        // The 1 or 0 marker lets a null offset be sent without a Parcelable entry, and it must
        // match the check in createFromParcel.
        if (hashOffset2 != null) {
            dest.writeInt(1);
            dest.writeParcelable(hashOffset2, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(duration);

    }


    /**
     * Null unless set through setHashOffset or read from a parcel whose marker was 1.
     */
    private HashOffset hashOffset2 = null;

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public String getHashSalt() {
        return hashSalt;
    }

    public void setHashSalt(String hashSalt) {
        this.hashSalt = hashSalt;
    }

    /** The version of the hash salt; like the salt, no reply field fills it. */
    public int getHashVersion() {
        return hashVersion;
    }

    /** 1 when the answer is encrypted (it carries an en key), else 0. */
    public int getEncryptFlag() {
        // An empty key counts like a null one, so "" gives 0.
        return enKey != null && enKey.length() > 0 ? 1 : 0;
    }

    /** The request that got this answer: its url with the query. */
    public String getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(String requestInfo) {
        this.requestInfo = requestInfo;
    }

    /** The failure of the request, as ErrorReporter writes it. */
    public void setErrorReport(String errorReport) {
        this.errorReport = errorReport;
    }

    /**
     * These read and write the inherited size, not the fileSize field declared below; the parcel
     * writes both of them.
     */
    public int getFileSize() {
        return size;
    }

    public void setFileSize(int fileSize) {
        this.size = fileSize;
    }

    public HashOffset getHashOffset() {
        return hashOffset2;
    }

    public void setHashOffset(HashOffset hashOffset) {
        this.hashOffset2 = hashOffset;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    private int duration;


    /**
     * Any int is accepted, but isFlag is true only for exactly 1, so 2 or -1 both read as false.
     */
    public void setFlag(@IntRange(from = -2147483648L) int flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        if (flag == 1) {
            return true;
        } else {
            return false;
        }
    }

    private int flag;

    /**
     * 获取其他自定义业务的信息
     */
    public String getExtraInfo() {
        return extraInfo;

    }

    /**
     * 设置其他自定义业务的信息
     * */
    public void setExtraInfo(String extraInfo)
    {
        this.extraInfo = extraInfo;
    }

    private String extraInfo;
    private String hashKey;
    private String hashSalt;
    private int hashVersion;
    private String requestInfo;
    private String errorReport;
    /**
     * Separate from the inherited size and bitrate; besides being parcelled, these two are touched
     * by no method shown here.
     */
    private int fileSize;
    private int bitRate;

    // The answer's backup addresses, its standard-quality hash, and the encrypted file's hash,
    // extension and size.
    private List<String> backupUrls;
    /**
     * Like enHash, enExtName and enFileSize, this only lives in memory and is lost when the object
     * goes through a parcel.
     */
    private String stdHash;
    private String enHash;
    private String enExtName;
    private long enFileSize;

    public List<String> getBackupUrls() {
        return backupUrls;
    }

    public void setBackupUrls(List<String> backupUrls) {
        this.backupUrls = backupUrls;
    }

    public String getStdHash() {
        return stdHash;
    }

    public void setStdHash(String stdHash) {
        this.stdHash = stdHash;
    }

    public void setEnHash(String enHash) {
        this.enHash = enHash;
    }

    public void setEnExtName(String enExtName) {
        this.enExtName = enExtName;
    }

    public void setEnFileSize(long enFileSize) {
        this.enFileSize = enFileSize;
    }
}
