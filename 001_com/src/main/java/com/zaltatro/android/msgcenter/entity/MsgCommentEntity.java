package com.zaltatro.android.msgcenter.entity;

import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.common.msgcenter.entity.KtvMsgInfo;
import com.zaltatro.common.msgcenter.entity.MsgAuthor;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Message-center comment entry built from a base MsgEntity; the comment-specific fields are public
 * and filled in by callers.
 */
public class MsgCommentEntity extends MsgEntity {

    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgCommentType {
    }

    public int flags;
    public long commentId;
    public String sourceType;
    public String sourceId;
    public String rawText;
    public String linkUrl;
    public String iconUrl;
    public String actionText;
    public MusicZoneMsgCenterBean musicZoneBean;
    public String title;
    public String subtitle;
    public String topicId;
    public String topicTitle;
    public String shareUrl;
    public String jumpUrl;
    public String picUrl;
    public String thumbnail;
    public String nickname;
    public String replyTo;
    public int status = 1;
    public int retryCount = 0;
    public String extraData;
    public String content;
    public String targetName;
    public String remark;
    public String avatarUrl;
    public DynamicParam dynamicParam;
    public String summary;
    private int position;
    public MsgAuthor author;
    /** Why the parser could not show the entry (bits 1, 2, 4, 8, 16, 32); 0 when it can. */
    public int errorType;
    public int userId;
    public String userPic;
    public String userName;
    public String originContent;
    public String objectId;
    public String objectName;
    public String objectHash;
    public String objectPic;
    public String albumPic;
    public String time;
    public String code;
    public String optType;
    public String alert;
    public String mvHash;
    public String replyParams;
    public String oneCommentParams;
    public String allCommentParams;
    public String tid;
    public String url;
    public String method;
    public int theme;
    public int replyButton = 1;
    public String notice;
    /** The karaoke part, for karaoke messages. */
    public KtvMsgInfo ktvMsgInfo;

    public int getPosition() {
        return position;
    }

    /**
     * Returns this so the position can be set in a chain right after construction.
     */
    public MsgCommentEntity setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Copies only the base message fields, so every comment-specific field keeps its default:
     * status 1, retryCount 0, the rest null or zero.
     */
    public MsgCommentEntity(MsgEntity entity) {
        this.msgid = entity.msgid;
        this.uid = entity.uid;
        this.tag = entity.tag;
        this.message = entity.message;
        this.msgtype = entity.msgtype;
        this.addtime = entity.addtime;
        this.myuid = entity.myuid;
        this.isLast = entity.isLast;
        this.type = entity.type;
        this.isMsgDone = entity.isMsgDone;
    }

    public boolean hasError() {
        return errorType != 0;
    }

    // true when any of the three lowest type bits is set
    public boolean hasAnyFlag() {
        // Same as (flags & 7) != 0; flags 5 gives true, flags 8 gives false.
        return (flags & 1) > 0
                || (flags & 2) > 0
                || (flags & 4) > 0
                ;
    }


}
