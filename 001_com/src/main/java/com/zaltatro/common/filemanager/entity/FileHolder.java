package com.zaltatro.common.filemanager.entity;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class FileHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private int holderType;
    private String holderName;
    private long fileId;
    private long holderId;
    private String key;

    public FileHolder() {
    }

    public FileHolder(int holderType, String holderName) {
        this.holderType = holderType;
        this.holderName = holderName;
    }

    public int getType() {
        return holderType;
    }

    public String getName() {
        return holderName;
    }

    public int getHolderType() {
        return holderType;
    }

    public long getFileId() {
        return fileId;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getKey() {
        return key;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setHolderName(String value) {
        this.holderName = value;
    }

    public void setName(String value) {
        this.holderName = value;
    }

    public void setHolderType(int value) {
        this.holderType = value;
    }

    public void setType(int value) {
        this.holderType = value;
    }
}
