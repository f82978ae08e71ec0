package com.zaltatro.common.useraccount.entity;

/**
 * A pop-up that the login-times answer asks for: whether to show it, its picture, the page it
 * opens and its class id.
 */
public class PopupInfo {
    private boolean needPopup;
    private String pic;
    private String jumpUrl;
    private int classId;

    public void setNeedPopup(boolean needPopup) {
        this.needPopup = needPopup;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }
}
