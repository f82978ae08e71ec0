package com.zaltatro.android.app.common.comment.entity;

import java.io.Serializable;

/**
 * One reply shown under a comment ("replys"): who wrote it, its text, and the reply it answers
 * (pid, puser, pcontent).
 */
public class CommentReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String content;
    private long userId;
    private String userName;
    private String userPic;
    private int mType;
    private int yType;
    private int vipType;
    private long pid;
    private String pUser;
    private String pContent;

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getMType() {
        return mType;
    }

    public void setMType(int mType) {
        this.mType = mType;
    }

    public void setYType(int yType) {
        this.yType = yType;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getPUser() {
        return pUser;
    }

    public void setPUser(String pUser) {
        this.pUser = pUser;
    }

    public String getPContent() {
        return pContent;
    }

    public void setPContent(String pContent) {
        this.pContent = pContent;
    }
}
