package com.zaltatro.framework.mymusic.cloud;

/**
 * The add-list reply of one playlist (PlaylistSyncTask): the user's list versions and the
 * created list's info, or the error code of a failed reply.
 */
public class PlaylistSyncResult2 {

    private short version;
    private long userId;
    private int totalVersion;
    private int preTotalVersion;
    private int listCount;
    private int listId;
    private int sort;
    private int type;
    private int source;
    private int listVersion;
    private long createUserId;
    private int createListId;
    private String createUserName;
    private String name;
    private String pic;
    private String tags;
    private String intro;
    private String createGid;
    private int errorCode;

    public void setVersion(short version) {
        this.version = version;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setTotalVersion(int totalVersion) {
        this.totalVersion = totalVersion;
    }

    public void setPreTotalVersion(int preTotalVersion) {
        this.preTotalVersion = preTotalVersion;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public void setCreateListId(int createListId) {
        this.createListId = createListId;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setCreateGid(String createGid) {
        this.createGid = createGid;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
