package com.zaltatro.android.mymusic.model;

/**
 * Holds one tag as an id, a name, a type and a value, with plain getters and setters.
 */
public class TagInfo {
    private int tagId;
    private String tagName;
    private int tagType;
    private String tagValue;

    public int getTagId() {
        return this.tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return this.tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagType() {
        return this.tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public String getTagValue() {
        return this.tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    /**
     * True only when tagType is exactly 1. The default 0 gives false until setTagType is called.
     */
    public boolean isTagTypeOne() {
        return this.tagType == 1;
    }
}
