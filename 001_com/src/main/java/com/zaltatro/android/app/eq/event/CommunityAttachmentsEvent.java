/*
 * Holds a list of community attachments plus a flag asking the receiver to show a dialog. The
 * constructor stores both as given.
 */
package com.zaltatro.android.app.eq.event;

import com.zaltatro.android.app.eq.entity.CommunityAttachment;

import java.util.ArrayList;

/**
 * 社区数据附件 事件中心
 */
public class CommunityAttachmentsEvent {
    public ArrayList<CommunityAttachment> attachments;
    public boolean showDialog;

    public CommunityAttachmentsEvent(ArrayList<CommunityAttachment> attachments,boolean showDialog) {
        this.attachments = attachments;
        this.showDialog = showDialog;
    }
}
