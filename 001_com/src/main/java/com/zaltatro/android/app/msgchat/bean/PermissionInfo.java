package com.zaltatro.android.app.msgchat.bean;

/**
 * What the notification-permission guide shows for one phone brand: the settings path title, the
 * title and picture of the switch to change, and whether it is shown as a dialog or a page.
 * The three ids are resource ids.
 */
public class PermissionInfo {
    private final boolean isDialog;
    private final int pathTitleId;
    private final int changableBtnsTitleId;
    private final int changableBtnsPicId;

    public PermissionInfo(boolean isDialog, int pathTitleId, int changableBtnsTitleId, int changableBtnsPicId) {
        this.isDialog = isDialog;
        this.pathTitleId = pathTitleId;
        this.changableBtnsTitleId = changableBtnsTitleId;
        this.changableBtnsPicId = changableBtnsPicId;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public int getPathTitleId() {
        return pathTitleId;
    }

    public int getChangableBtnsTitleId() {
        return changableBtnsTitleId;
    }

    public int getChangableBtnsPicId() {
        return changableBtnsPicId;
    }
}
