package com.zaltatro.common.musicfees.mediastore.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A goods entry's "info" object: the audio file's duration, bitrate, extension, size, flag and art.
 */
public class AudioInfo2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int duration;
    private int bitrate;
    private String extName;
    private int fileSize;
    private int flag;
    private String image;
    private String intro;
    private List<Integer> imgSizes;
    private int fileId;
    private String name;

    public int getDuration() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getExtName() {
        return extName;
    }

    public int getFileSize() {
        return fileSize;
    }

    /** The file's format: its extension, such as "flac". */
    public String getFormat() {
        return extName;
    }

    public int getSize() {
        return fileSize;
    }

    public int getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setImgSizes(List<Integer> imgSizes) {
        this.imgSizes = imgSizes;
    }
}
