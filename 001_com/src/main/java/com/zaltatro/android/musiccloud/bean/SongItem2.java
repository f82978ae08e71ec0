package com.zaltatro.android.musiccloud.bean;

/**
 * One song row from a list response: id, status, title, artist, and add and update times.
 * Everything is 0 or null until set.
 */
public class SongItem2 {

    private int status;

    private int id;

    private String title;

    private String artist;

    private long addTime;

    private long updateTime;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /** The disk folder of the upload record: its disk file-system id (disk_fs_id, kept as the update time). */
    public String getCloudDir() {
        return String.valueOf(updateTime);
    }

    /** The upload record's file key: its dlink (file_dlink, kept as the title). */
    public String getFileKey() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
