package com.zaltatro.android.mymusic.model;

/**
 * Fields are protected so subclasses read them directly. infoType and infoDesc have setters only.
 */
public class BaseInfo {
    protected String infoCover;
    protected long infoId;
    protected String infoName;
    protected int infoType;
    protected String infoUrl;
    protected String infoDesc;

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public void setInfoCover(String infoCover) {
        this.infoCover = infoCover;
    }

    public long getInfoId() {
        return this.infoId;
    }

    public String getInfoName() {
        return this.infoName;
    }

    public String getInfoCover() {
        return this.infoCover;
    }

    public String getInfoUrl() {
        return this.infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public void setInfoDesc(String infoDesc) {
        this.infoDesc = infoDesc;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }
}
