/*
 * Holds the fields that describe one song address result for subclasses to fill through setters:
 * hash, URL, file name and extension, size in int and long form, bitrate, keys, error code and
 * requested quality. A result is valid only with a non-empty url and a positive size. getBitrate
 * depends on that check to fill in a default bitrate lazily, keeping it in the field so later
 * calls return the stored value. An errorType of 0 means no error, which is what hasError tests.
 * setMggHash stores its value in lower case.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 歌曲地址的参数类
 */
public abstract class SongUrlParams {

    /**
     * hash字段
     */
    protected String hash;
    /**
     * url字段
     */
    protected String url;
    /**
     * 文件全名
     */
    protected String fileName;
    protected String fileExt;
    /**
     * 文件大小
     */
    protected int size;
    /**
     * 文件大小
     */
    protected long fileSizeLong;
    /**
     * 歌曲码率
     */
    protected int bitrate;
    protected String sourceKey;
    protected String enKey;
    /**
     * 错误码
     */
    protected int errorType;

    protected String extra;

    /**
     * Stored by reference exactly as passed to setHashList and handed back unchanged by
     * getHashList.
     */
    protected List<String> hashList;

    protected String playUrl;

    protected int stdHashTime;

    protected int hashOffset;

    protected String mggHash;
    protected String sourceKeyAlt;
    protected String enKeyAlt;
    /**
     * 请求的码率
     */
    protected int quality = AudioQuality.QUALITY_NONE.getCode();

    public String getHash() {
        return hash;
    }

    public void setHashList(List<String> hashList) {
        this.hashList = hashList;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Kept apart from the int size set by setSize. The two are never synchronized, so each caller
     * fills the one it needs, and isValid looks only at the int size.
     */
    public void setFileSizeLong(long size) {
        this.fileSizeLong = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getSize() {
        return size;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Only a valid entry with no positive bitrate gets a default, which is then stored: 36000 for
     * addresses ending ".m4a", 192000 otherwise. isValid ensures url is non-empty here.
     */
    public int getBitrate() {
        // 没有值时设置默认码率
        if (bitrate <= 0 && isValid()) {
            // 针对m4a特别处理
            if (url.endsWith(".m4a")) {
                bitrate = 36 * 1000;
            } else {
                bitrate = 192 * 1000;
            }
        }
        return bitrate;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * 检测地址是否有效，检测文件名和文件大小是否有效
     *
     * @return true表示有效，false表示无效
     */
    public boolean isValid() {
        // Both conditions must hold: a non-empty url with size 0 gives false. A false result here
        // also stops getBitrate from storing a default.
        return !TextUtils.isEmpty(url) && size > 0;
    }

    /**
     * 返回0表示地址正确，其它值表示对应的错误信息
     */
    public int getErrorType() {
        return errorType;
    }

    public boolean hasError() {
        // Any non-zero code, negative ones included, counts as an error. A fresh instance has
        // errorType 0 and so reports none.
        return errorType != 0;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public List<String> getHashList() {
        return hashList;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setStdHashTime(int stdHashTime) {
        this.stdHashTime = stdHashTime;
        if (DebugLog.enabled) {
            DebugLog.log("UrlRequestor", "setStdHashTime: " + stdHashTime);
        }
    }

    public void setHashOffset(int hashOffset) {
        this.hashOffset = hashOffset;
    }

    public void setMggHash(String mggHash) {
        // Lower-casing makes the stored value independent of the caller's case, e.g. "ABC1" is
        // stored as "abc1". A null argument is stored as null.
        if (mggHash != null) {
            mggHash = mggHash.toLowerCase();
        }

        this.mggHash = mggHash;
        if (DebugLog.enabled) {
            DebugLog.log("UrlRequestor", "setMggHash downloadKey2FileInfo: " + mggHash);
        }
    }

    public void setSourceKeyAlt(String key) {
        this.sourceKeyAlt = key;
    }

    public void setEnKey(String key) {
        this.enKey = key;
    }

    public void setEnKeyAlt(String key) {
        this.enKeyAlt = key;

        if (DebugLog.enabled) {
            DebugLog.logDebug("UrlRequestor", "setEnKey: " + key);
        }
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
