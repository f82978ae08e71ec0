package com.zaltatro.framework.share.entity;

/**
 * A PC playlist to share, as ShareHelper.sharePcdList fills it: the list's id and type, its name
 * and the name of the user who made it.
 */
public class SharePCDList {
    private String pcdId;
    private int pcdType;
    private String title;
    private String creatorName;

    public String getListId() {
        return pcdId;
    }

    public void setPcdId(String pcdId) {
        this.pcdId = pcdId;
    }

    public void setPcdType(int pcdType) {
        this.pcdType = pcdType;
    }

    public String getListName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** A PC list has no cover of its own: null, so each channel uses its default share picture. */
    public String getCoverUrl() {
        return null;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }
}
