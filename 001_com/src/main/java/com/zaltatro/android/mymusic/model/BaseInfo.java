/*
 * Holds the shared descriptive fields of an info item: id, name, cover, url, description, type and
 * a key. There are plain getters and setters only. id, name, cover, url and key can be read back
 * here, while infoType and infoDesc are protected fields that subclasses read directly.
 */
package com.zaltatro.android.mymusic.model;

public class BaseInfo {
    /**
     * Unset strings stay null, while infoId and infoType stay 0.
     */
    protected String infoCover;
    protected long infoId;
    protected String infoName;
    protected int infoType;
    protected String infoUrl;
    protected String infoDesc;
    /** The key of the song whose album this info answers (see AlbumKeyHelper). */
    protected String key;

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

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
