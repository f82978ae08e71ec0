package com.zaltatro.android.netmusic.mv.entity;

/**
 * One MV of an MV list: its name, singer, cover, hash and description as the list detail sends
 * them.
 */
public class MvItem {
    private String name;
    private String singerName;
    private String picUrl;
    private String hash;
    private String description;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSinger(String singer) {
        this.singerName = singer;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getHash() {
        return hash;
    }

    public void setMvHash(String mvHash) {
        this.hash = mvHash;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The MV file's size in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
