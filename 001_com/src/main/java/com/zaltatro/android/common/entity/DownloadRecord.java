package com.zaltatro.android.common.entity;

/**
 * One row of kugou_statistical_download_profile: a file key whose download was already reported,
 * with the download source kept in ext1. A new record is stamped with its creation time as both
 * add and modified date; mediasource is 0 and the ext columns are null until set.
 */
public class DownloadRecord {

    private int id;
    private String filekey;
    private int mediaSource;
    private String ext1;
    private String ext2;
    private String ext3;
    private long addDate;
    private long modifiedDate;

    public DownloadRecord() {
        long now = System.currentTimeMillis();
        this.addDate = now;
        this.modifiedDate = now;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilekey() {
        return filekey;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }

    public int getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(int mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
