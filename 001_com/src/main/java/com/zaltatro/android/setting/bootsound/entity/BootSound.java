/*
 * Holds one boot sound entry, whether listed by the server, stored locally or still waiting to be
 * downloaded, and decides which path to play and how entries sort. The type field selects the
 * case: getPlayPath returns filePath for local and remote entries, while a pending entry falls
 * back to its source string until a file exists at filePath. compareTo orders two local entries
 * newest first by lastModifyTime; any pair where either entry is not local compares as equal.
 */
package com.zaltatro.android.setting.bootsound.entity;

import com.zaltatro.common.utils.FileUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BootSound implements Comparable {

    /**
     * Defaults to TYPE_REMOTE; only TYPE_PENDING, TYPE_LOCAL and TYPE_REMOTE match the is* checks,
     * so any other value makes getPlayPath return an empty string.
     */
    @SourceType
    private int type = TYPE_REMOTE;
    private long fileSize;
    private String source;
    private int id;
    private String hash;
    private String name;
    private int mark;
    private int resId;
    private String filePath;
    private long lastModifyTime;
    /**
     * Set by the loader from whether filePath already exists; getPlayPath does not read this flag
     * and checks the disk itself on each call.
     */
    private boolean downloaded;

    public static final int TYPE_PENDING = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    public boolean isRemote() {
        return type == TYPE_REMOTE;
    }

    public boolean isPending() {
        return type == TYPE_PENDING;
    }

    public boolean isLocal() {
        return type == TYPE_LOCAL;
    }

    public void setType(@SourceType int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public int getMark() {
        return mark;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Example: a pending entry whose file has already been written to filePath returns filePath;
     * before the file exists it returns source instead.
     */
    public String getPlayPath() {
        if (isLocal() || isRemote()) {
            return filePath;
        } else if (isPending()) {
            return FileUtils.isFileExist(filePath) ? filePath : source;
        }
        return "";
    }

    @Override
    public String toString() {
        return "BootSound{" +
                "type=" + type +
                ", filesize=" + fileSize +
                ", source='" + source + '\'' +
                ", id=" + id +
                ", hash='" + hash + '\'' +
                ", name='" + name + '\'' +
                ", mark=" + mark +
                ", resId=" + resId +
                ", filePath='" + filePath + '\'' +
                ", lastModifyTime=" + lastModifyTime +
                '}';
    }

    @Override
    public int compareTo(Object o) {
        return compareModifyTime((BootSound) o);
    }

    /**
     * Returns a negative value when this entry is newer, so ascending sorts put larger
     * lastModifyTime first: 200 against 100 gives -1, 100 against 200 gives 1. The comparison is
     * only made when both entries are TYPE_LOCAL.
     */
    public int compareModifyTime(BootSound bootSound) {
        if (type == TYPE_LOCAL && bootSound.type == type) {
            if (lastModifyTime == bootSound.lastModifyTime) {
                return 0;
            } else if (lastModifyTime < bootSound.lastModifyTime) {
                return 1;
            } else if (lastModifyTime > bootSound.lastModifyTime) {
                return -1;
            }
            return 0;
        }
        return 0;
    }
}
