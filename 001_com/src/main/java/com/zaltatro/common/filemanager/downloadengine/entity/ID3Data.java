package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * A track's ID3 data as ID3Getter fetched it: the info JSON and the cover image bytes (each null
 * when its request failed).
 */
public class ID3Data {
    private String id3Info;
    private byte[] coverData;

    public void setId3Info(String id3Info) {
        this.id3Info = id3Info;
    }

    public void setCoverData(byte[] coverData) {
        this.coverData = coverData;
    }
}
